package com.jalvirel.injuries.view.pullrefresh;

/**
 * Contract for a loading indicator driven by pull-to-refresh code: callers push State changes and
 * pull offsets in, and read its state and content size back.
 */
public interface ILoadingLayout {

    public enum State {
        NONE,
        RESET,
        PULL_TO_REFRESH,
        RELEASE_TO_REFRESH,
        REFRESHING,
        @Deprecated
        LOADING,
        /**
         * No more data is left to load.
         */
        NO_MORE_DATA;
    }

    /**
     * Set the state of the UI.
     *
     * @param state    - The new state of this UI.
     */
    public void setState(State state);

    /**
     * Called while the layout is being pulled.
     *
     * @param scrollOffset - The pull offset.
     */
    public void onPull(float scrollOffset);

    /**
     * Returns the {@link com.jalvirel.injuries.view.pullrefresh.ILoadingLayout.State State} of
     * this layout.
     *
     * @return - One of {@link com.jalvirel.injuries.view.pullrefresh.ILoadingLayout.State State}.
     */
    public State getState();

    /**
     * Get the Size of Content View.
     *
     * @return - The Size of Content View.
     */
    public int getContentSize();

}
