/*
 * Lets the user mark which of nine dependent relationships apply, plus an extra checkbox option,
 * and returns the result. initView reads one extra per relationship and uses it to set both a
 * toggle counter and a selected flag, then shows the check image for each relationship passed as
 * "1". Each row click in onClick flips the counter, the flag and the image together, and the
 * checkbox click flips lone and oldpp. On submit, collectSelection turns the nine flags and oldpp
 * into three lists and isLone, which go back to the caller with result code 3.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvirel.injuries.R;

import java.util.ArrayList;
import java.util.List;

public class ChoisepersonShip_Activity extends Activity implements
		View.OnClickListener {
	/**
	 * One clickable row per relationship, in the same order as the flags isSelect1 to isSelect9
	 * and the codes "1" to "9".
	 */
	private RelativeLayout chfx_itemPO, chfx_itemFA, chfx_itemMA, chfx_itemSAD,
			chfx_itemBAS, chfx_itemGH, chfx_itemOGH, chfx_itemGFAM,
			chfx_itemOGFAM;
	private ImageButton btnRight;
	private ImageView img_itemPO, img_itemFA, img_itemMA, img_itemSAD,
			img_itemBAS, img_itemGH, img_itemOGH, img_itemGFAM, img_itemOGFAM;// 选择图
	private ImageView btnLeft;
	
	// 已选择的受扶养人的关系的对象列表
	private List<String> rel, select, relShip;

	/**
	 * Per-row selected state read by collectSelection: isSelect1 is the PO row and isSelect9 the
	 * OGFAM row.
	 */
	private boolean isSelect1 = false, isSelect2 = false, isSelect3 = false,
			isSelect4 = false, isSelect5 = false, isSelect6 = false,
			isSelect7 = false, isSelect8 = false, isSelect9 = false;

	/**
	 * Per-row toggle counters: a click moves 0 to 1 and any other value back to 0.
	 */
	private int iPO, iFA, iMA, iSAD, iBAS, iGH, iOGH, iGFAM, iOGFAM;

	private String isLone = "0"; // 是否选择失能或老年的关系对象，"1"为是
	private boolean oldpp = false; // 是否选择失能或老年的关系对象
	private CheckBox cButton;
	/**
	 * Click counter for the checkbox; it always starts at 0 and is not taken from the intent.
	 */
	private int lone = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choise_relative_activity);
		initView();
	}

	private void initView() {
		rel = new ArrayList<String>();
		select = new ArrayList<String>();
		relShip = new ArrayList<String>();
		Intent intent = getIntent();

		String PO = intent.getStringExtra("PO");
		String FA = intent.getStringExtra("FA");
		String MA = intent.getStringExtra("MA");
		String SAD = intent.getStringExtra("SAD");
		String BAS = intent.getStringExtra("BAS");
		String GH = intent.getStringExtra("GH");
		String OGH = intent.getStringExtra("OGH");
		String GFAM = intent.getStringExtra("GFAM");
		String OGFAM = intent.getStringExtra("OGFAM");
		
		// PO, FA, MA, SAD and BAS must arrive as integer strings, because Integer.valueOf throws
		// on null or non-numeric text; the last four extras fall back to 0 for anything but "1".
		iPO = Integer.valueOf(PO);
		iFA = Integer.valueOf(FA);
		iMA = Integer.valueOf(MA);
		iSAD = Integer.valueOf(SAD);
		iBAS = Integer.valueOf(BAS);
		iGH = "1".equals(GH) ? 1 : 0;
		iOGH = "1".equals(OGH) ? 1 : 0;
		iGFAM = "1".equals(GFAM) ? 1 : 0;
		iOGFAM = "1".equals(OGFAM) ? 1 : 0;

		btnLeft = (ImageView) findViewById(R.id.title_leftback);
		btnRight = (ImageButton) findViewById(R.id.title_right_submit);
		btnLeft.setVisibility(View.VISIBLE);
		btnRight.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);

		chfx_itemPO = (RelativeLayout) findViewById(R.id.chfx_itemPO);
		chfx_itemFA = (RelativeLayout) findViewById(R.id.chfx_itemFA);
		chfx_itemMA = (RelativeLayout) findViewById(R.id.chfx_itemMA);
		chfx_itemSAD = (RelativeLayout) findViewById(R.id.chfx_itemSAD);
		chfx_itemBAS = (RelativeLayout) findViewById(R.id.chfx_itemBAS);
		chfx_itemGH = (RelativeLayout) findViewById(R.id.chfx_itemGH);
		chfx_itemOGH = (RelativeLayout) findViewById(R.id.chfx_itemOGH);
		chfx_itemGFAM = (RelativeLayout) findViewById(R.id.chfx_itemGFAM);
		chfx_itemOGFAM = (RelativeLayout) findViewById(R.id.chfx_itemOGFAM);

		chfx_itemPO.setOnClickListener(this);
		chfx_itemFA.setOnClickListener(this);
		chfx_itemMA.setOnClickListener(this);
		chfx_itemSAD.setOnClickListener(this);
		chfx_itemBAS.setOnClickListener(this);
		chfx_itemGH.setOnClickListener(this);
		chfx_itemOGH.setOnClickListener(this);
		chfx_itemGFAM.setOnClickListener(this);
		chfx_itemOGFAM.setOnClickListener(this);

		img_itemPO = (ImageView) findViewById(R.id.img_itemPO);
		img_itemFA = (ImageView) findViewById(R.id.img_itemFA);
		img_itemMA = (ImageView) findViewById(R.id.img_itemMA);
		img_itemSAD = (ImageView) findViewById(R.id.img_itemSAD);
		img_itemBAS = (ImageView) findViewById(R.id.img_itemBAS);
		img_itemGH = (ImageView) findViewById(R.id.img_itemGH);
		img_itemOGH = (ImageView) findViewById(R.id.img_itemOGH);
		img_itemGFAM = (ImageView) findViewById(R.id.img_itemGFAM);
		img_itemOGFAM = (ImageView) findViewById(R.id.img_itemOGFAM);
		
		// Runs after the image views are found, because it makes the check images visible for
		// relationships passed as "1".
		isSelet(PO, FA, MA, SAD, BAS, GH, OGH, GFAM, OGFAM);
		cButton = (CheckBox) findViewById(R.id.cb_btn_sure);
		cButton.setOnClickListener(this);
		
	}

	
	
	/**
	 * Marks a relationship as selected only when its extra is exactly "1"; any other value leaves
	 * the image and the flag unchanged.
	 */
	private void isSelet(String pO, String fA, String mA, String sAD,
			String bAS, String GH, String OGH, String GFAM, String OGFAM) {
		if ("1".equals(pO)) {
			img_itemPO.setVisibility(View.VISIBLE);
			isSelect1 = true;
		}

		if ("1".equals(fA)) {
			img_itemFA.setVisibility(View.VISIBLE);
			isSelect2 = true;
		}
		if ("1".equals(mA)) {
			img_itemMA.setVisibility(View.VISIBLE);
			isSelect3 = true;
		}
		if ("1".equals(sAD)) {
			img_itemSAD.setVisibility(View.VISIBLE);
			isSelect4 = true;
		}
		if ("1".equals(bAS)) {
			img_itemBAS.setVisibility(View.VISIBLE);
			isSelect5 = true;
		}
		if ("1".equals(GH)) {
			img_itemGH.setVisibility(View.VISIBLE);
			isSelect6 = true;
		}
		if ("1".equals(OGH)) {
			img_itemOGH.setVisibility(View.VISIBLE);
			isSelect7 = true;
		}
		if ("1".equals(GFAM)) {
			img_itemGFAM.setVisibility(View.VISIBLE);
			isSelect8 = true;
		}
		if ("1".equals(OGFAM)) {
			img_itemOGFAM.setVisibility(View.VISIBLE);
			isSelect9 = true;
		}
		
	}

	/**
	 * Each row case keeps three things in step: the counter, the check image and the flag that
	 * collectSelection reads.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_leftback:
			finish();
			break;
		
		case R.id.chfx_itemPO:
			if (iPO == 0) {
				iPO++;
				img_itemPO.setVisibility(View.VISIBLE);
				isSelect1 = true;
			} else {
				img_itemPO.setVisibility(View.GONE);
				iPO = 0;
				isSelect1 = false;
			}
			break;
		case R.id.chfx_itemFA:
			if (iFA == 0) {
				iFA++;
				img_itemFA.setVisibility(View.VISIBLE);
				isSelect2 = true;
			} else {
				img_itemFA.setVisibility(View.GONE);
				iFA = 0;
				isSelect2 = false;
			}
			break;
		case R.id.chfx_itemMA:
			if (iMA == 0) {
				iMA++;
				img_itemMA.setVisibility(View.VISIBLE);
				isSelect3 = true;
			} else {
				img_itemMA.setVisibility(View.GONE);
				iMA = 0;
				isSelect3 = false;
			}
			break;
		case R.id.chfx_itemSAD:
			if (iSAD == 0) {
				iSAD++;
				img_itemSAD.setVisibility(View.VISIBLE);
				isSelect4 = true;
			} else {
				img_itemSAD.setVisibility(View.GONE);
				iSAD = 0;
				isSelect4 = false;
			}
			break;
		case R.id.chfx_itemBAS:
			if (iBAS == 0) {
				iBAS++;
				img_itemBAS.setVisibility(View.VISIBLE);
				isSelect5 = true;
			} else {
				img_itemBAS.setVisibility(View.GONE);
				iBAS = 0;
				isSelect5 = false;
			}
			break;
		case R.id.chfx_itemGH:
			if (iGH == 0) {
				iGH++;
				img_itemGH.setVisibility(View.VISIBLE);
				isSelect6 = true;
			} else {
				img_itemGH.setVisibility(View.GONE);
				iGH = 0;
				isSelect6 = false;
			}
			break;
		case R.id.chfx_itemOGH:
			if (iOGH == 0) {
				iOGH++;
				img_itemOGH.setVisibility(View.VISIBLE);
				isSelect7 = true;
			} else {
				img_itemOGH.setVisibility(View.GONE);
				iOGH = 0;
				isSelect7 = false;
			}
			break;
		case R.id.chfx_itemGFAM:
			if (iGFAM == 0) {
				iGFAM++;
				img_itemGFAM.setVisibility(View.VISIBLE);
				isSelect8 = true;
			} else {
				img_itemGFAM.setVisibility(View.GONE);
				iGFAM = 0;
				isSelect8 = false;
			}
			break;
		case R.id.chfx_itemOGFAM:
			if (iOGFAM == 0) {
				iOGFAM++;
				img_itemOGFAM.setVisibility(View.VISIBLE);
				isSelect9 = true;
			} else {
				img_itemOGFAM.setVisibility(View.GONE);
				iOGFAM = 0;
				isSelect9 = false;
			}
			break;

		case R.id.cb_btn_sure:
			// oldpp follows clicks rather than the checkbox's checked state, and both start unset.
			if (lone == 0) {
				lone++;
				oldpp = true;
			} else {
				lone = 0;
				oldpp = false;
			}
			break;

		case R.id.title_right_submit:
			// collectSelection appends to the lists and is not idempotent. It runs once here and the
			// activity then finishes.
			collectSelection();
			
			Intent intent = new Intent();
			
			Bundle bundle = new Bundle();
			
			// isLone is only set inside collectSelection, so it must run before this line.
			intent.putExtra("isLone", isLone);

			// These casts hold because initView creates all three lists as ArrayList.
			bundle.putStringArrayList("rel", (ArrayList<String>) rel);
			bundle.putStringArrayList("select",
					(ArrayList<String>) select);
			bundle.putStringArrayList("relShip",
					(ArrayList<String>) relShip);
			
			intent.putExtras(bundle);
			// The caller sees result code 3 rather than RESULT_OK.
			setResult(3, intent);
			finish();
			break;
		}
	}

	

	/**
	 * Adds exactly nine "0"/"1" entries to select in row order, and adds the code and label of
	 * each selected row to rel and relShip. For example, with rows 1 and 4 selected, select is
	 * 1,0,0,1,0,0,0,0,0, rel is "1","4", and relShip holds the two matching labels.
	 */
	private void collectSelection() {
		if (isSelect1) {
			select.add("1");
			rel.add("1");
			relShip.add("配偶");
		} else {
			select.add("0");
		}
		if (isSelect2) {
			select.add("1");
			rel.add("2");
			relShip.add("父亲");
		} else {
			select.add("0");
		}
		if (isSelect3) {
			select.add("1");
			rel.add("3");
			relShip.add("母亲");
		} else {
			select.add("0");
		}
		if (isSelect4) {
			select.add("1");
			rel.add("4");
			relShip.add("子女");
		} else {
			select.add("0");
		}
		if (isSelect5) {
			select.add("1");
			rel.add("5");
			relShip.add("兄弟姐妹");
		} else {
			select.add("0");
		}
		if (isSelect6) {
			select.add("1");
			rel.add("6");
			relShip.add("孙子女");
		} else {
			select.add("0");
		}
		if (isSelect7) {
			select.add("1");
			rel.add("7");
			relShip.add("外孙子女");
		} else {
			select.add("0");
		}
		if (isSelect8) {
			select.add("1");
			rel.add("8");
			relShip.add("祖父母");
		} else {
			select.add("0");
		}
		if (isSelect9) {
			select.add("1");
			rel.add("9");
			relShip.add("外祖父母");
		} else {
			select.add("0");
		}
		// isLone is "1" only when the checkbox toggle is on at submit time.
		if (oldpp==true) {
			isLone ="1";
		}else {
			isLone ="0";
		}
	}
}
