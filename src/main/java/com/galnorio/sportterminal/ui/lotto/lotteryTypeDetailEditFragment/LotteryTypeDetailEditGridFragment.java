/*
 * Lets the user edit one lottery line's numbers on a grid of numbered cells, either by tapping
 * cells or by typing numbers through writeEditLineNumber and updateLineByShortcut. Two working
 * lists are copied from the manager's selected line when the fragment is created; they hold the
 * main picks and the bonus or special picks, with -1 marking each unfilled slot. Every tap, typed
 * number, clear or shuffle changes those lists and the cells' selected and special flags together,
 * then refreshes the "picked/total" counters and the validate button's background. Only
 * validateEditLine writes the lists back into the selected line, after which it asks the host
 * activity to close the editor. In special-jackpot mode the special picks are chosen on the main
 * grid but stored in the bonus list.
 */
package com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailEditFragment;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.data.RealmProvider;


import com.galnorio.common.model.lotto.LottoData;
import com.galnorio.sportterminal.GSportProductManager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.customviews.SquaredTextView;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.LotteryTypeDetailItem;
import com.galnorio.sportterminal.util.CommonUtils;


import io.realm.Realm;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class LotteryTypeDetailEditGridFragment extends Fragment implements View.OnClickListener
{
	/***
	 * members
	 */
	private GSportsActivityInterface m_activityListener;
	/**
	 * Entry field that receives typed digits while main numbers have focus; updateLineByShortcut
	 * parses it and removeText deletes from it.
	 */
	private TextView m_mainNumberTextView;
	/**
	 * Bonus entry field; it is only looked up in the bet-type 1 and 6 branch of onCreateView, so
	 * it stays null for other bet types.
	 */
	private TextView m_bonusNumberTextView;
	private TextView m_specialNumberTextView;
	/**
	 * Root view inflated in onCreateView. Every view lookup goes through it, so any method that
	 * touches views needs onCreateView to have run first.
	 */
	private View m_thisFragment;
	/**
	 * Adapter for the main grid. The cell at position p stands for number p+1, so number n is
	 * always read with getItem(n-1).
	 */
	private LotteryTypeDetailEditArrayAdapter m_lotteryTypeDetailEditArrayAdapter;
	/**
	 * Adapter for the bonus grid. It is only built for bet types 1 and 6 and stays null otherwise,
	 * which is why most uses check it first.
	 */
	private LotteryTypeDetailEditArrayAdapter m_lotteryTypeDetailEditBonusArrayAdapter;
	/**
	 * Working list of main picks, copied when the fragment object is created. Each entry is a
	 * picked number or -1 for an empty slot. The list size is the slot count and is kept fixed by
	 * editing entries in place. For example, [4, -1, 9] means two of three slots are filled.
	 * Validation requires that no -1 remains.
	 */
	private List<Integer> m_selectedNumbers = new ArrayList<>(GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem().getMainNumbers());
	/**
	 * Working list of bonus picks, using the same -1 convention. In special-jackpot mode it holds
	 * the special numbers picked on the main grid instead.
	 */
	private List<Integer> m_selectedBonusNumbers = new ArrayList<>(GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem().getBonusNumbers());
	/**
	 * Exactly one of the three focus flags is true after any call to setNumbersEditTextFocus, and
	 * main starts focused. The flags decide which entry field the keyboard methods read and write.
	 */
	private boolean m_isMainNumbersEditTextHasFocus = true;
	private boolean m_isBonusNumberEditTextHasFocus = false;
	private boolean m_isSpecialNumbersEditTextHasFocus = false;
	/**
	 * Set through setIsCreationLine before onCreateView runs. When true, the view starts fully
	 * cleared, the validate label reads "add line", and the close call reports it to the host.
	 */
	private boolean m_isCreationLine = false;

	/***
	 * Methods
	 */
	private void buildRapidosLineNumbers(LottoData p_lottoData, boolean p_isnEW)
	{
		// Redraws the Rapidos row with one circle per number the game asks for. Each circle sits
		// under a title taken from the string resource named shortcut_1, shortcut_2 and so on.
		// Both containers are emptied first, so the repeated calls after each tap, clear or
		// shuffle replace the row instead of stacking duplicates.
		LinearLayout l_rapidosNumbersTitleLayout = (LinearLayout) m_thisFragment.findViewById(R.id.rapidos_numbers_title_layout);
		LinearLayout l_rapidosNumberLayout = (LinearLayout) m_thisFragment.findViewById(R.id.rapidos_numbers_layout);
		l_rapidosNumbersTitleLayout.removeAllViews();
		l_rapidosNumberLayout.removeAllViews();
		for(int l_i =0; l_i < p_lottoData.getSelectNumbers(); l_i ++)
		{
			SquaredTextView l_txtView = new SquaredTextView(m_thisFragment.getContext());
			LinearLayout.LayoutParams l_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			l_params.setMargins(5, 5, 5, 5);
			// When p_isnEW is false, m_selectedNumbers is indexed by circle position, so it must
			// hold at least getSelectNumbers() entries. A -1 slot leaves its circle blank.
			if(!p_isnEW && m_selectedNumbers.get(l_i)!= -1) {

				String l_stringKeyboard = String.valueOf(m_selectedNumbers.get(l_i));
				// Single digits get a leading space so every value takes two characters. For
				// example, 7 is shown as " 7".
				if (l_stringKeyboard.length() == 1)
				{
					l_stringKeyboard = " " + l_stringKeyboard;
				}
				l_txtView.setText(l_stringKeyboard);
			}
			l_txtView.setTextColor(Color.BLACK);
			l_txtView.setPadding(10, 10, 10, 10);
			l_txtView.setGravity(Gravity.CENTER_HORIZONTAL);
			l_txtView.setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.light_yellow_background_circle, null));
			l_txtView.setLayoutParams(l_params);
			l_rapidosNumberLayout.addView(l_txtView);
			LinearLayout.LayoutParams l_paramsTVTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			l_paramsTVTitle.setMargins(10, 0, 15, 0);
			TextView l_textTitle = new TextView(m_thisFragment.getContext());
			String l_index = "shortcut_" + (l_i +1);
			// getIdentifier returns 0 when no string named shortcut_N exists, and getString(0)
			// then throws. A string is therefore needed for every position up to
			// getSelectNumbers().
			int l_resID = getResources().getIdentifier(l_index, "string", getContext().getPackageName());
			l_textTitle.setText(getString(l_resID));
			l_textTitle.setTextColor(Color.WHITE);
			l_textTitle.setGravity(Gravity.CENTER);
			l_textTitle.setLayoutParams(l_paramsTVTitle);
			l_rapidosNumbersTitleLayout.addView(l_textTitle);
		}
	}
	private void clearAllLine()
	{
		// Empties every slot while keeping the slot counts. It does nothing if the main grid was
		// never built.
		if(m_lotteryTypeDetailEditArrayAdapter == null)
			return;
		// The lists are rebuilt rather than edited: one -1 is added for each selected cell, and
		// the result is padded further down.
		m_selectedNumbers.clear();
		m_selectedBonusNumbers.clear();
		LotteryTypeDetailEditItem l_lotteryTypeDetailEditItem;
		for(int l_i =0; l_i < m_lotteryTypeDetailEditArrayAdapter.getCount(); l_i++)
		{
			l_lotteryTypeDetailEditItem = m_lotteryTypeDetailEditArrayAdapter.getItem(l_i);
			if(l_lotteryTypeDetailEditItem != null && l_lotteryTypeDetailEditItem.getIsSelected())
			{
				// A special cell on the main grid adds its empty slot to the bonus list and loses
				// its special mark.
				if(!l_lotteryTypeDetailEditItem.getIsSpecial())
					m_selectedNumbers.add(-1);
				else
				{
					m_selectedBonusNumbers.add(-1);
					l_lotteryTypeDetailEditItem.setIsSpecial(false);
				}
				l_lotteryTypeDetailEditItem.setIsSelected(false);
			}
		}
		// Pads the lists up to the sizes of the manager's selected line. For example, a line with
		// 5 main numbers and 3 selected cells gives three -1 entries here and two more from
		// padding, so five empty slots. Without this step, a cleared line would shrink whenever
		// fewer cells than slots were selected.
		LotteryTypeDetailItem l_lotteryTypeDetailItem = GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem();

		if(l_lotteryTypeDetailItem != null)
		{
			int l_numberMainNumbers = (l_lotteryTypeDetailItem.getMainNumbers() != null) ? l_lotteryTypeDetailItem.getMainNumbers().size() : 0;

			while(m_selectedNumbers.size() < l_numberMainNumbers)
			{
				m_selectedNumbers.add(-1);
			}
		}
		if(m_lotteryTypeDetailEditArrayAdapter != null)
			m_lotteryTypeDetailEditArrayAdapter.notifyDataSetChanged();
		if(m_lotteryTypeDetailEditBonusArrayAdapter != null)
		{
			// Each selected bonus cell also adds one empty slot to the bonus list before padding.
			for(int l_i =0; l_i < m_lotteryTypeDetailEditBonusArrayAdapter.getCount(); l_i++)
			{
				l_lotteryTypeDetailEditItem = m_lotteryTypeDetailEditBonusArrayAdapter.getItem(l_i);
				if(l_lotteryTypeDetailEditItem != null && l_lotteryTypeDetailEditItem.getIsSelected())
				{
						m_selectedBonusNumbers.add(-1);
						l_lotteryTypeDetailEditItem.setIsSelected(false);
				}
			}
			if(l_lotteryTypeDetailItem != null)
			{
				int l_numberBonusNumbers = (l_lotteryTypeDetailItem.getBonusNumbers()!= null) ? l_lotteryTypeDetailItem.getBonusNumbers().size() : 0;
				while(m_selectedBonusNumbers.size() < l_numberBonusNumbers)
				{
					m_selectedBonusNumbers.add(-1);
				}
			}
			m_lotteryTypeDetailEditBonusArrayAdapter.notifyDataSetChanged();
		}

		Resources l_resources = null;
		if(m_thisFragment != null)
		{
			// The validate background turns grey whenever a slot is empty; other methods turn it
			// green once both lists are full.
			View validateButton = m_thisFragment.findViewById(R.id.lotto_edit_validate_button);
			if(validateButton!=null)
			{
				l_resources = m_thisFragment.getResources();
				validateButton.setBackground(ResourcesCompat.getDrawable(l_resources,R.drawable.grey_background_rectangle, null));
			}

			TextView l_mainNumberTextView = (TextView) m_thisFragment.findViewById(R.id.lotto_edit_text_main_numbers_pick);
			if(l_mainNumberTextView != null)
			{
				// Counters restart at zero, for example "0/5". In special-jackpot mode the second
				// counter is the special one rather than the bonus one.
				l_mainNumberTextView.setText(String.format(Locale.getDefault(), "0/%d", m_selectedNumbers.size()));
			}
			TextView l_bonusNumberTextView =null;
			int idSpecialNumbers = (GSportsLottoTraditionnalManager.getInstance().getIsSpecialJackpot()) ? R.id.lotto_edit_text_special_numbers_pick : R.id.lotto_edit_text_bonus_numbers_pick;
			l_bonusNumberTextView = (TextView) m_thisFragment.findViewById(idSpecialNumbers);
			if(l_bonusNumberTextView != null)
				l_bonusNumberTextView.setText(String.format(Locale.getDefault(),"0/%d", m_selectedBonusNumbers.size()));
		}
		// For Rapidos the game is read again to redraw the row. copyFromRealm returns a detached
		// object that stays usable after closeRealm runs in finally. An exception here is
		// swallowed, which leaves the row as it was drawn before.
		if(GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.RAPIDOS)
		{
			Realm l_realm = null;
			try
			{
				l_realm = RealmProvider.getInstance().openRealm();
				LottoData l_lottoData = l_realm.where(LottoData.class)
					.equalTo("id", GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId())
					.findFirst();
				if (l_lottoData != null)
				{
					LottoData l_lottoDataCopy = l_realm.copyFromRealm(l_lottoData);
					buildRapidosLineNumbers(l_lottoDataCopy, false);
				}
			}
			catch (Exception exception)
			{

			}
			finally
			{
				RealmProvider.closeRealm(l_realm);
			}
		}
	}
	private void shuffleEditLine()
	{

		// Replaces the line with random picks. The lists are cleared first, so each early return
		// below (no realm, manager, selected game id, game record or main grid) leaves them empty.
		m_selectedNumbers.clear();
		m_selectedBonusNumbers.clear();
		Realm l_realm = null;
		try
		{
			RealmProvider l_realmProvider = RealmProvider.getInstance();

			if(l_realmProvider == null)
				return;
			l_realm = l_realmProvider.openRealm();

			if(l_realm == null)
				return;

			GSportsLottoTraditionnalManager l_sLottoTraditionnalManager = GSportsLottoTraditionnalManager.getInstance();

			if(l_sLottoTraditionnalManager == null)
				return;
			Long l_selectedLottoGameId = l_sLottoTraditionnalManager.getSelectedLottoDataId();
			if(l_selectedLottoGameId == null)
				return;
			LottoData l_lottoData = l_realm.where(LottoData.class)
				.equalTo("id", l_selectedLottoGameId)
				.findFirst();
			if(l_lottoData == null)
				return;

			if(m_lotteryTypeDetailEditArrayAdapter == null)
				return;

			LotteryTypeDetailEditItem l_lotteryTypeDetailEditItem;
			// Every main and bonus cell is reset before drawing, so earlier picks do not stay
			// highlighted.
			for(int l_i =0; l_i < m_lotteryTypeDetailEditArrayAdapter.getCount(); l_i++)
			{
				l_lotteryTypeDetailEditItem = m_lotteryTypeDetailEditArrayAdapter.getItem(l_i);

				if(l_lotteryTypeDetailEditItem != null)
				{
					l_lotteryTypeDetailEditItem.setIsSelected(false);
					l_lotteryTypeDetailEditItem.setIsSpecial(false);
				}
			}
			if(m_lotteryTypeDetailEditBonusArrayAdapter != null)
			{
				for(int l_i =0; l_i < m_lotteryTypeDetailEditBonusArrayAdapter.getCount(); l_i++)
				{
					l_lotteryTypeDetailEditItem = m_lotteryTypeDetailEditBonusArrayAdapter.getItem(l_i);

					if(l_lotteryTypeDetailEditItem != null)
						l_lotteryTypeDetailEditItem.setIsSelected(false);
				}
			}

			Random l_randomNumberGenerator = new Random();
			int l_numberSelectNumbers = l_lottoData.getSelectNumbers();

			int l_maxNumber = l_lottoData.getMaxNumber();
			int l_selectedNumber;
			// Draws numbers from 1 to getMaxNumber() until getSelectNumbers() distinct values are
			// held; a repeated value is simply drawn again. The loop can only finish when
			// getSelectNumbers() is no more than getMaxNumber(). For example, with a maximum of 49
			// and 6 to select, nextInt(49)+1 yields 1..49, a second 17 is skipped, and each kept
			// number n highlights cell n-1.
			while(m_selectedNumbers.size()<l_numberSelectNumbers)
			{
				l_selectedNumber = l_randomNumberGenerator.nextInt(l_maxNumber) + 1;
				if(!m_selectedNumbers.contains(l_selectedNumber))
				{
					m_selectedNumbers.add(l_selectedNumber);
					if(l_selectedNumber-1 < m_lotteryTypeDetailEditArrayAdapter.getCount())
					{
						l_lotteryTypeDetailEditItem = m_lotteryTypeDetailEditArrayAdapter.getItem(l_selectedNumber-1);
						if(l_lotteryTypeDetailEditItem != null)
							l_lotteryTypeDetailEditItem.setIsSelected(true);
					}
				}
			}

			boolean l_isSpecialNumbers = l_sLottoTraditionnalManager.getIsSpecialJackpot();
			// Bonus picks are drawn only for bet type 1 or in special-jackpot mode, and bet type 1
			// takes the first branch. For bet type 1 the values are distinct numbers in
			// 1..getMaxBonusNumber(), highlighted on the bonus grid. For special picks the same
			// bound is used, but each value must also differ from every main pick, and it is
			// highlighted and marked special on the main grid.
			if(l_lottoData.getBetTypeId() == 1 || l_isSpecialNumbers)
			{
				int l_numberSelectBonusNumbers = l_lottoData.getSelectBonusNumbers();
				int l_maxBonusNumber = l_lottoData.getMaxBonusNumber();
				while(m_selectedBonusNumbers.size()<l_numberSelectBonusNumbers)
				{
					l_selectedNumber = l_randomNumberGenerator.nextInt(l_maxBonusNumber) + 1;
					if(l_lottoData.getBetTypeId() == 1 && !m_selectedBonusNumbers.contains(l_selectedNumber))
					{
						m_selectedBonusNumbers.add(l_selectedNumber);
						if(m_lotteryTypeDetailEditBonusArrayAdapter != null && l_selectedNumber-1 < m_lotteryTypeDetailEditBonusArrayAdapter.getCount())
						{
							l_lotteryTypeDetailEditItem = m_lotteryTypeDetailEditBonusArrayAdapter.getItem(l_selectedNumber-1);
							if(l_lotteryTypeDetailEditItem != null)
								l_lotteryTypeDetailEditItem.setIsSelected(true);
						}
					}
					else if(l_isSpecialNumbers && !m_selectedNumbers.contains(l_selectedNumber) && !m_selectedBonusNumbers.contains(l_selectedNumber))
					{
						m_selectedBonusNumbers.add(l_selectedNumber);

						if( l_selectedNumber-1 < m_lotteryTypeDetailEditArrayAdapter.getCount())
						{
							l_lotteryTypeDetailEditItem = m_lotteryTypeDetailEditArrayAdapter.getItem(l_selectedNumber-1);
							if(l_lotteryTypeDetailEditItem != null)
							{
								l_lotteryTypeDetailEditItem.setIsSelected(true);
								l_lotteryTypeDetailEditItem.setIsSpecial(true);
							}
						}
					}
				}
			}

			m_lotteryTypeDetailEditArrayAdapter.notifyDataSetChanged();
			if(m_lotteryTypeDetailEditBonusArrayAdapter != null)
				m_lotteryTypeDetailEditBonusArrayAdapter.notifyDataSetChanged();

			// After a shuffle every slot is filled, so both counters read n/n and the validate
			// background turns green.
			Resources l_resources = null;
			if(m_thisFragment != null)
			{
				TextView l_bonusNumberTextView;
				if(!l_isSpecialNumbers)
					l_bonusNumberTextView = (TextView) m_thisFragment.findViewById(R.id.lotto_edit_text_bonus_numbers_pick);
				else
					l_bonusNumberTextView = (TextView) m_thisFragment.findViewById(R.id.lotto_edit_text_special_numbers_pick);
				if(l_bonusNumberTextView != null)
					l_bonusNumberTextView.setText(String.format(Locale.getDefault(),"%d/%d",m_selectedBonusNumbers.size(),m_selectedBonusNumbers.size()));

				TextView l_mainNumbersTextView = (TextView) m_thisFragment.findViewById(R.id.lotto_edit_text_main_numbers_pick);
				if(l_mainNumbersTextView != null)
					l_mainNumbersTextView.setText(String.format(Locale.getDefault(),"%d/%d",m_selectedNumbers.size(),m_selectedNumbers.size()));
				View validateButton = m_thisFragment.findViewById(R.id.lotto_edit_validate_button);
				if(validateButton != null && m_thisFragment.getResources() != null)
				{
					l_resources = m_thisFragment.getResources();
					validateButton.setBackground(ResourcesCompat.getDrawable(l_resources,R.drawable.green_light_bg, null));
				}
			}
			GSportProductManager l_gSportProductManager = GSportProductManager.getInstance();
			// The Rapidos row is redrawn from the managed record, which is still open here because
			// closeRealm runs later in finally.
			if((l_gSportProductManager != null) && l_gSportProductManager.getProductType() == GSportProductManager.EProductType.RAPIDOS)
			{
				buildRapidosLineNumbers(l_lottoData, false);
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			RealmProvider.closeRealm(l_realm);
		}
	}
	/***
	 * Override methods
	 */

	@Override
	public void onAttach(Context activity)
	{
		super.onAttach(activity);

		try
		{
			// The host activity must implement GSportsActivityInterface; otherwise attaching fails
			// with a ClassCastException that names the activity. The listener is how this fragment
			// closes the editor.
			m_activityListener = (GSportsActivityInterface) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity + "must implement GSportActivity Interface");
		}
	}

	@Override
	public void onClick(View v)
	{
		// Dispatches the four buttons wired at the end of onCreateView.
		switch (v.getId())
		{
		case R.id.lotto_edit_dialog_clear_button:
			clearAllLine();
			break;

		case R.id.lotto_edit_dialog_shuffle_button:
			shuffleEditLine();
			break;
		
		case R.id.lotto_edit_validate_button:
			// Validate only acts when no slot in either list holds -1. Otherwise the tap is
			// ignored while the button shows grey.
			if(!m_selectedBonusNumbers.contains(-1) && !m_selectedNumbers.contains(-1))
				validateEditLine();
			break;
			
		case R.id.lotto_edit_dialog_close_button:
			if(m_activityListener != null)
			{
				// Closes without saving, passing false and the creation flag to the host.
				m_activityListener.onCloseLotteryEditLineFragment(false, m_isCreationLine);
			}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// Builds the grids from the selected game record. After the try block it wires the buttons
		// and counters and applies creation mode.
		m_thisFragment = inflater.inflate(R.layout.lottery_detail_grid_fragment, container, false);
		List<LotteryTypeDetailEditItem> l_itemList = new ArrayList<>();
		Realm l_realm = null;
		try
		{
			l_realm = RealmProvider.getInstance().openRealm();
			LottoData l_lottoData = l_realm.where(LottoData.class)
				.equalTo("id", GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId())
				.findFirst();
			if(l_lottoData != null)
			{
				LottoData l_lottoDataCopy = l_realm.copyFromRealm(l_lottoData);
				// Creates one main cell for each number from 1 to getMaxNumber(). A cell starts
				// selected when its number is among the main picks, or selected and special in
				// special-jackpot mode when its number is among the bonus picks.
				for (int l_i =0; l_i < l_lottoDataCopy.getMaxNumber(); l_i++)
				{
					if(m_selectedNumbers.contains(l_i+1))
					{
						l_itemList.add(new LotteryTypeDetailEditItem(false, true, false));
					}
					else if(GSportsLottoTraditionnalManager.getInstance().getIsSpecialJackpot() && m_selectedBonusNumbers.contains(l_i+1))
						l_itemList.add(new LotteryTypeDetailEditItem(false, true, true));
					else
						l_itemList.add(new LotteryTypeDetailEditItem(false, false, false));
				}
				m_lotteryTypeDetailEditArrayAdapter = new LotteryTypeDetailEditArrayAdapter(getContext(), R.layout.lottery_type_detail_edit_item, l_itemList);
				GridView l_gridView = (GridView) m_thisFragment.findViewById(R.id.gridview);
				// Rapidos uses a 270dp grid with 5 columns and fills in the row title, the Rapidos
				// row and the line label built from the selected line's id.
				if(GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.RAPIDOS)
				{
					ViewGroup.LayoutParams layoutParams = l_gridView.getLayoutParams();
					layoutParams.width = CommonUtils.convertDpToPixels(270, getContext());
					l_gridView.setLayoutParams(layoutParams);
					l_gridView.setNumColumns(5);

					TextView l_lineTitle = (TextView)m_thisFragment.findViewById(R.id.rapidos_line_title);
					l_lineTitle.setText(String.format(Locale.getDefault(), "%s %d", getString(R.string.select), l_lottoDataCopy.getSelectNumbers()));
					buildRapidosLineNumbers(l_lottoDataCopy, m_isCreationLine);
					TextView l_rapidosLineNumber = (TextView)m_thisFragment.findViewById(R.id.rapidos_line_number);
					String l_lineNumber = MessageFormat.format("{0} #{1}", getString(R.string.pick), GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem().getId());
					l_rapidosLineNumber.setText(l_lineNumber);
				}
				else if(GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.LOTTO)
				{
					// Lotto uses 270dp and 5 columns in portrait, or 545dp and 10 columns in
					// landscape. For example, 50 numbers give 10 rows or 5 rows.
					if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					{
						ViewGroup.LayoutParams layoutParams = l_gridView.getLayoutParams();
						layoutParams.width = CommonUtils.convertDpToPixels(270, getContext());
						l_gridView.setLayoutParams(layoutParams);
						l_gridView.setNumColumns(5);
					}else
					{
						ViewGroup.LayoutParams layoutParams = l_gridView.getLayoutParams();
						layoutParams.width = CommonUtils.convertDpToPixels(545, getContext());
						l_gridView.setLayoutParams(layoutParams);
						l_gridView.setNumColumns(10);
					}
				}
				l_gridView.setAdapter(m_lotteryTypeDetailEditArrayAdapter);
				// Handles a tap on a main cell. The cases are tested in order: deselect a main
				// pick, deselect a special pick, fill a free main slot, then fill a free special
				// slot in special-jackpot mode. A tap on an unselected cell therefore fills the
				// main slots first, and does nothing once every applicable slot is full.
				l_gridView.setOnItemClickListener((AdapterView<?> p_parent, View p_view, int p_i, long p_l) -> {
					LotteryTypeDetailEditItem l_lotteryTypeDetailEditItem = (LotteryTypeDetailEditItem) p_parent.getItemAtPosition(p_i);
					int l_numberSelected = 0;
					if(l_lotteryTypeDetailEditItem.getIsSelected() && !l_lotteryTypeDetailEditItem.getIsSpecial())
					{
						l_lotteryTypeDetailEditItem.setIsSelected(false);
						// indexOf(p_i+1) finds the slot that holds the tapped number and sets it
						// to -1 in place, so the slot count stays fixed.
						m_selectedNumbers.set(m_selectedNumbers.indexOf(p_i+1), -1);
						m_thisFragment.findViewById(R.id.lotto_edit_validate_button).setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.grey_background_rectangle, null));;
						m_lotteryTypeDetailEditArrayAdapter.notifyDataSetChanged();
					}
					else if(l_lotteryTypeDetailEditItem.getIsSelected() && l_lotteryTypeDetailEditItem.getIsSpecial()) {
						l_lotteryTypeDetailEditItem.setIsSelected(false);
						l_lotteryTypeDetailEditItem.setIsSpecial(false);
						m_selectedBonusNumbers.set(m_selectedBonusNumbers.indexOf(p_i + 1), -1);
						m_thisFragment.findViewById(R.id.lotto_edit_validate_button).setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.grey_background_rectangle, null));;
						m_lotteryTypeDetailEditArrayAdapter.notifyDataSetChanged();

					}
					else if(!l_lotteryTypeDetailEditItem.getIsSelected() && m_selectedNumbers.contains(-1))
					{
						l_lotteryTypeDetailEditItem.setIsSelected(true);
						// The first free slot receives the number. For example, with [4, -1, 9], a
						// tap on position 11 gives [4, 12, 9]. The validate background turns green
						// only when both lists are full.
						m_selectedNumbers.set(m_selectedNumbers.indexOf(-1), p_i + 1);
						if (!m_selectedBonusNumbers.contains(-1) && !m_selectedNumbers.contains(-1))
						{
							m_thisFragment.findViewById(R.id.lotto_edit_validate_button).setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.green_light_bg, null));;
						}

						m_lotteryTypeDetailEditArrayAdapter.notifyDataSetChanged();
					}
					else if(GSportsLottoTraditionnalManager.getInstance().getIsSpecialJackpot() && !l_lotteryTypeDetailEditItem.getIsSelected() && m_selectedBonusNumbers.contains(-1))
					{
						l_lotteryTypeDetailEditItem.setIsSelected(true);
						l_lotteryTypeDetailEditItem.setIsSpecial(true);
						m_selectedBonusNumbers.set(m_selectedBonusNumbers.indexOf(-1), p_i + 1);
						if (!m_selectedBonusNumbers.contains(-1) && !m_selectedNumbers.contains(-1))
						{
							m_thisFragment.findViewById(R.id.lotto_edit_validate_button).setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.green_light_bg, null));;
						}

						m_lotteryTypeDetailEditArrayAdapter.notifyDataSetChanged();
					}
					// Counters count the positive entries against the slot count, for example
					// "2/3" for [4, -1, 9].
					for(int l_numberIndex =0; l_numberIndex < m_selectedNumbers.size(); l_numberIndex++)
					{
						if(m_selectedNumbers.get(l_numberIndex) > 0)
							l_numberSelected++;
					}
					int l_specialNumberSelected = 0;
					if(GSportsLottoTraditionnalManager.getInstance().getIsSpecialJackpot())
					{
						for(int l_test =0; l_test < m_selectedBonusNumbers.size(); l_test++)
						{
							if(m_selectedBonusNumbers.get(l_test) > 0)
								l_specialNumberSelected++;
						}
					}
					TextView l_numbersPickTextView = (TextView) m_thisFragment.findViewById(R.id.lotto_edit_text_main_numbers_pick);
					l_numbersPickTextView.setText(String.format(Locale.getDefault(),"%d/%d",l_numberSelected,m_selectedNumbers.size()));
					if(GSportsLottoTraditionnalManager.getInstance().getIsSpecialJackpot())
					{
						TextView l_specialNumbersPickTextView = (TextView) m_thisFragment.findViewById(R.id.lotto_edit_text_special_numbers_pick);
						l_specialNumbersPickTextView.setText(String.format(Locale.getDefault(),"%d/%d",l_specialNumberSelected,m_selectedBonusNumbers.size()));
					}
					if(GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.RAPIDOS)
					{
							// l_lottoDataCopy is captured by the listener; as a detached copy it
							// stays readable long after the realm was closed.
							buildRapidosLineNumbers(l_lottoDataCopy, false);
					}

				});
				// The special layout is hidden by default and shown again only in the branch
				// without a bonus grid, when special-jackpot mode is on.
				View l_specialNumbersLayout = m_thisFragment.findViewById(R.id.lotto_edit_special_numbers_layout);
				l_specialNumbersLayout.setVisibility(View.GONE);
				// Bet types 1 and 6 get a bonus grid. Bet type 6 also shows the Rapidos order row,
				// its separator and its title, and a game whose getMaxBonusNumber() is 0 hides the
				// bonus layout.
				if (l_lottoDataCopy.getBetTypeId() == 1 || l_lottoDataCopy.getBetTypeId() == 6)
				{
					if(l_lottoDataCopy.getBetTypeId() == 6)
					{
						View l_rapidosLineTitle = m_thisFragment.findViewById(R.id.rapidos_order_number_layout);
						l_rapidosLineTitle.setVisibility(View.VISIBLE);
						View l_separatorView = m_thisFragment.findViewById(R.id.separator_grid_rapidos);
						l_separatorView.setVisibility(View.VISIBLE);
						View l_textTitle = m_thisFragment.findViewById(R.id.rapidos_line_title);
						l_textTitle.setVisibility(View.VISIBLE);
					}
					if(l_lottoDataCopy.getMaxBonusNumber() == 0)
					{
						View l_specialNumbernLayout = m_thisFragment.findViewById(R.id.lotto_edit_bonus_numbers_layout);
						l_specialNumbernLayout.setVisibility(View.GONE);
					}
             		List<LotteryTypeDetailEditItem> l_itemBonusList = new ArrayList<>();
					// Bonus cells 1..getMaxBonusNumber() start selected from the manager's
					// selected line rather than from the working list; the two hold the same
					// values when the fragment is first created.
					for (int l_i = 0; l_i < l_lottoDataCopy.getMaxBonusNumber(); l_i++)
					{
						if(GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem().getBonusNumbers().contains(l_i+1))
							l_itemBonusList.add(new LotteryTypeDetailEditItem(true, true, false));
						else
							l_itemBonusList.add(new LotteryTypeDetailEditItem(true, false, false));
					}
						m_lotteryTypeDetailEditBonusArrayAdapter = new LotteryTypeDetailEditArrayAdapter(getContext(), R.layout.lottery_type_detail_edit_item, l_itemBonusList);
	 					GridView l_bonusGridView = (GridView) m_thisFragment.findViewById(R.id.gridViewBonus);
						l_bonusGridView.setAdapter(m_lotteryTypeDetailEditBonusArrayAdapter);
						// Handles a tap on a bonus cell. A selected cell clears its slot to -1; an
						// unselected cell fills the first free bonus slot. When every bonus slot
						// is full, a tap on an unselected cell does nothing.
						l_bonusGridView.setOnItemClickListener((AdapterView<?> p_parent, View p_view, int p_i, long p_l) -> {
							LotteryTypeDetailEditItem l_lotteryTypeDetailEditItem = (LotteryTypeDetailEditItem) p_parent.getItemAtPosition(p_i);
							if (l_lotteryTypeDetailEditItem.getIsSelected())
							{
								l_lotteryTypeDetailEditItem.setIsSelected(false);
								m_selectedBonusNumbers.set(m_selectedBonusNumbers.indexOf(p_i + 1), -1);
								m_thisFragment.findViewById(R.id.lotto_edit_validate_button).setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.grey_background_rectangle, null));;
								m_lotteryTypeDetailEditBonusArrayAdapter.notifyDataSetChanged();
							}
							else if(!l_lotteryTypeDetailEditItem.getIsSelected() && m_selectedBonusNumbers.contains(-1))
							{
								l_lotteryTypeDetailEditItem.setIsSelected(true);
								m_selectedBonusNumbers.set(m_selectedBonusNumbers.indexOf(-1), p_i + 1);
								if (!m_selectedBonusNumbers.contains(-1) && !m_selectedNumbers.contains(-1))
								{
									m_thisFragment.findViewById(R.id.lotto_edit_validate_button).setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.green_light_bg, null));;
								}
								m_lotteryTypeDetailEditBonusArrayAdapter.notifyDataSetChanged();
							}
							// The recount goes to the bonus counter normally, or to the special
							// counter in special-jackpot mode.
							if(m_selectedBonusNumbers.size() > 0)
							{
								int l_numberSelected = 0;
								for (int l_numberIndex = 0; l_numberIndex < m_selectedBonusNumbers.size(); l_numberIndex++)
								{
									if (m_selectedBonusNumbers.get(l_numberIndex) > 0)
										l_numberSelected++;
								}
								if(!GSportsLottoTraditionnalManager.getInstance().getIsSpecialJackpot())
								{
									TextView l_bonusNumbersPickTextView = (TextView) m_thisFragment.findViewById(R.id.lotto_edit_text_bonus_numbers_pick);
									l_bonusNumbersPickTextView.setText(String.format(Locale.getDefault(), "%d/%d", l_numberSelected, m_selectedBonusNumbers.size()));
								}
								else
								{
									TextView l_specialNumberPickTextView = (TextView) m_thisFragment.findViewById(R.id.lotto_edit_text_special_numbers_pick);
									l_specialNumberPickTextView.setText(String.format(Locale.getDefault(), "%d/%d", l_numberSelected, m_selectedBonusNumbers.size()));
								}
							}
						});
						m_bonusNumberTextView = (TextView) m_thisFragment.findViewById(R.id.lotto_edit_text_bonus_numbers);
						m_specialNumberTextView = (TextView) m_thisFragment.findViewById(R.id.lotto_edit_text_special_numbers);
					// The initial bonus counter shows the slot count on both sides, for example
					// "2/2".
					if(m_selectedBonusNumbers.size() > 0)
					{
						TextView l_bonusNumbersPickTextView = (TextView) m_thisFragment.findViewById(R.id.lotto_edit_text_bonus_numbers_pick);
						l_bonusNumbersPickTextView.setText(String.format(Locale.getDefault(), "%d/%d", m_selectedBonusNumbers.size(), m_selectedBonusNumbers.size()));
					}
				}
				else
				{
					// Other bet types have no bonus grid. Only special-jackpot mode shows a second
					// counter, the special one.
					View l_bonusNumbersLayout = m_thisFragment.findViewById(R.id.lotto_edit_bonus_numbers_layout);
					l_bonusNumbersLayout.setVisibility(View.GONE);

					View l_bonusNumbersTextView = m_thisFragment.findViewById(R.id.lotto_edit_text_bonus_numbers);
					l_bonusNumbersTextView.setVisibility(View.GONE);

					if (GSportsLottoTraditionnalManager.getInstance().getIsSpecialJackpot())
					{
						m_specialNumberTextView = (TextView) m_thisFragment.findViewById(R.id.lotto_edit_text_special_numbers);
						l_specialNumbersLayout = m_thisFragment.findViewById(R.id.lotto_edit_special_numbers_layout);
						l_specialNumbersLayout.setVisibility(View.VISIBLE);
						TextView l_specialNumberTextView = (TextView) m_thisFragment.findViewById(R.id.lotto_edit_text_special_numbers_pick);
						l_specialNumberTextView.setText(String.format(Locale.getDefault(), "%d/%d", m_selectedBonusNumbers.size(), m_selectedBonusNumbers.size()));
					}
				}
			}
			else
			{
				// When the selected game record is not found, the view is returned without
				// counters, button listeners or creation-mode handling.
				GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId();
				return m_thisFragment;
			}
		}
		catch(Exception exception)
		{
		}
		finally
		{
			RealmProvider.closeRealm(l_realm);
		}
		// Reached after the try block, including when an exception there was swallowed.
		m_mainNumberTextView = (TextView) m_thisFragment.findViewById(R.id.lotto_edit_text_main_numbers);
		TextView l_numbersPickTextView = (TextView) m_thisFragment.findViewById(R.id.lotto_edit_text_main_numbers_pick);
		l_numbersPickTextView.setText(String.format(Locale.getDefault(),"%d/%d",m_selectedNumbers.size(),m_selectedNumbers.size()));
		m_thisFragment.findViewById(R.id.lotto_edit_dialog_close_button).setOnClickListener(this);
		m_thisFragment.findViewById(R.id.lotto_edit_dialog_clear_button).setOnClickListener(this);
		m_thisFragment.findViewById(R.id.lotto_edit_validate_button).setOnClickListener(this);
		m_thisFragment.findViewById(R.id.lotto_edit_dialog_shuffle_button).setOnClickListener(this);
		
		// Creation mode starts from an empty line, which also refreshes the counters and greys the
		// validate background.
		if(m_isCreationLine)
		{
			clearAllLine();
			TextView l_validateTextView = (TextView)m_thisFragment.findViewById(R.id.payout_dialog_validate_text);
			l_validateTextView.setText(R.string.add_line);
		}
		else
		{
			TextView l_validateTextView = (TextView)m_thisFragment.findViewById(R.id.payout_dialog_validate_text);
			l_validateTextView.setText(R.string.confirm);
		}

		return m_thisFragment;
	}

	public void removeText()
	{
		// Acts as backspace on the focused entry field. Main and special lose their last
		// character, while bonus is emptied completely. Pressing it on an already empty field
		// closes the editor without saving.
		if(m_isMainNumbersEditTextHasFocus)
		{
			int l_length = m_mainNumberTextView.getText().length();
			if(l_length > 0)
				m_mainNumberTextView.setText(m_mainNumberTextView.getText().subSequence(0, l_length-1));
			else
			{
				if(m_activityListener != null)
					m_activityListener.onCloseLotteryEditLineFragment(false, m_isCreationLine);
			}
		}
		else if(m_isBonusNumberEditTextHasFocus)
		{
			String l_stringText = m_bonusNumberTextView.getText().toString();
			if(l_stringText.length() > 0)
				m_bonusNumberTextView.setText("");
			else
				m_activityListener.onCloseLotteryEditLineFragment(false, m_isCreationLine);
		}
		else if(m_isSpecialNumbersEditTextHasFocus)
		{
			int l_length = m_specialNumberTextView.getText().length();
			if(l_length > 0)
				m_specialNumberTextView.setText(m_specialNumberTextView.getText().subSequence(0, l_length-1));
			else
			{
				if(m_activityListener != null)
					m_activityListener.onCloseLotteryEditLineFragment(false, m_isCreationLine);
			}
		}
	}
	public void setNumbersEditTextFocus()
	{
		// Cycles focus from main to bonus, or to special in special-jackpot mode, and then back to
		// main. The focused section's title gets the blue background and the other titles become
		// transparent.
		m_isMainNumbersEditTextHasFocus = !m_isMainNumbersEditTextHasFocus;
		if(m_isMainNumbersEditTextHasFocus)
		{
			m_thisFragment.findViewById(R.id.lotto_edit_main_numbers_title).setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.place_bet_blue_background, null));
			m_thisFragment.findViewById(R.id.lotto_edit_bonus_numbers_title).setBackgroundColor(Color.TRANSPARENT);
			m_thisFragment.findViewById(R.id.lotto_edit_special_numbers_title).setBackgroundColor(Color.TRANSPARENT);
			m_isBonusNumberEditTextHasFocus = false;
			m_isSpecialNumbersEditTextHasFocus = false;
		}
		else if(!GSportsLottoTraditionnalManager.getInstance().getIsSpecialJackpot())
		{
			m_thisFragment.findViewById(R.id.lotto_edit_main_numbers_title).setBackgroundColor(Color.TRANSPARENT);
			m_thisFragment.findViewById(R.id.lotto_edit_bonus_numbers_title).setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.place_bet_blue_background, null));
			m_thisFragment.findViewById(R.id.lotto_edit_special_numbers_title).setBackgroundColor(Color.TRANSPARENT);
			m_isBonusNumberEditTextHasFocus = true;
			m_isSpecialNumbersEditTextHasFocus = false;
		}
		else
		{
			m_isSpecialNumbersEditTextHasFocus = !m_isSpecialNumbersEditTextHasFocus;

			m_thisFragment.findViewById(R.id.lotto_edit_main_numbers_title).setBackgroundColor(Color.TRANSPARENT);
			m_thisFragment.findViewById(R.id.lotto_edit_bonus_numbers_title).setBackgroundColor(Color.TRANSPARENT);
			m_thisFragment.findViewById(R.id.lotto_edit_special_numbers_title).setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.place_bet_blue_background, null));
			m_isBonusNumberEditTextHasFocus = false;
			m_isSpecialNumbersEditTextHasFocus = true;
		}

	}
	public void updateLineByShortcut()
	{
		// Acts as an enter key for the focused field. A typed number toggles that number with the
		// same rules as a tap and then empties the field. When the field is empty or holds '*' or
		// '.', the line is validated instead, provided no slot holds -1.
		Integer l_mainNumber = -1;
		if(m_isMainNumbersEditTextHasFocus)
		{
			if(m_mainNumberTextView.length() >0 && !m_mainNumberTextView.getText().toString().contains("*") && !m_mainNumberTextView.getText().toString().contains(".") )
			{
				l_mainNumber = Integer.parseInt(m_mainNumberTextView.getText().toString());
				// Out-of-range input is ignored apart from emptying the field. For example, "12"
				// against 49 cells reaches cell 11, while "0" or "75" changes nothing.
				if(l_mainNumber <= m_lotteryTypeDetailEditArrayAdapter.getCount() && l_mainNumber > 0)
				{
					LotteryTypeDetailEditItem l_lotteryTypeDetailEditItem = m_lotteryTypeDetailEditArrayAdapter.getItem(l_mainNumber.intValue()-1);
					if(l_lotteryTypeDetailEditItem.getIsSelected() && !l_lotteryTypeDetailEditItem.getIsSpecial())
					{
						l_lotteryTypeDetailEditItem.setIsSelected(false);
						// indexOf on the Integer looks up the value, not a position, so the slot
						// holding that number is set to -1.
						m_selectedNumbers.set(m_selectedNumbers.indexOf(l_mainNumber), -1);
						m_thisFragment.findViewById(R.id.lotto_edit_validate_button).setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.grey_background_rectangle, null));;
						m_lotteryTypeDetailEditArrayAdapter.notifyDataSetChanged();
					}
					else if( m_selectedNumbers.contains(-1) && !l_lotteryTypeDetailEditItem.getIsSelected())
					{
						l_lotteryTypeDetailEditItem.setIsSelected(true);
						m_selectedNumbers.set(m_selectedNumbers.indexOf(-1), l_mainNumber);
						if (!m_selectedBonusNumbers.contains(-1) && !m_selectedNumbers.contains(-1))
						{
							m_thisFragment.findViewById(R.id.lotto_edit_validate_button).setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.green_light_bg, null));;
						}

						m_lotteryTypeDetailEditArrayAdapter.notifyDataSetChanged();
					}
				}
				m_mainNumberTextView.setText("");
			}
			else
			{
				if (!m_selectedBonusNumbers.contains(-1) && !m_selectedNumbers.contains(-1))
					validateEditLine();
			}
			// Redraws the Rapidos row after any main-field entry. This block has no catch, so an
			// exception from the realm reaches the caller once finally has closed the realm.
			if(GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.RAPIDOS)
			{
				Realm l_realm = null;
				try
				{
					l_realm = RealmProvider.getInstance().openRealm();
					LottoData l_lottoData = l_realm.where(LottoData.class)
						.equalTo("id", GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId())
						.findFirst();
					if (l_lottoData != null)
					{
						LottoData l_lottoDataCopy = l_realm.copyFromRealm(l_lottoData);
						buildRapidosLineNumbers(l_lottoDataCopy, false);
					}
					else
					{
						Long l_selectedLottoDgameId = GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId();
					}
				}
				finally
				{
					RealmProvider.closeRealm(l_realm);
				}
			}

		}
		else if(m_isBonusNumberEditTextHasFocus)
		{
			if(m_bonusNumberTextView.length() > 0 && !m_bonusNumberTextView.getText().toString().contains("*") && !m_bonusNumberTextView.getText().toString().contains("."))
			{
				l_mainNumber = Integer.parseInt(m_bonusNumberTextView.getText().toString());
				// Bonus input is checked against the bonus grid's size and toggled on that grid.
				if(l_mainNumber <= m_lotteryTypeDetailEditBonusArrayAdapter.getCount() && l_mainNumber > 0)
				{
					LotteryTypeDetailEditItem l_lotteryTypeDetailEditItem = m_lotteryTypeDetailEditBonusArrayAdapter.getItem(l_mainNumber-1);
					if(l_lotteryTypeDetailEditItem.getIsSelected())
					{
						l_lotteryTypeDetailEditItem.setIsSelected(false);
						m_selectedBonusNumbers.set(m_selectedBonusNumbers.indexOf(l_mainNumber), -1);
						m_thisFragment.findViewById(R.id.lotto_edit_validate_button).setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.grey_background_rectangle, null));;
						m_lotteryTypeDetailEditBonusArrayAdapter.notifyDataSetChanged();
					}
					else if(m_selectedBonusNumbers.contains(-1) )
					{
						l_lotteryTypeDetailEditItem.setIsSelected(true);
						m_selectedBonusNumbers.set(m_selectedBonusNumbers.indexOf(-1), l_mainNumber);
						if (!m_selectedBonusNumbers.contains(-1) && !m_selectedNumbers.contains(-1))
						{
							m_thisFragment.findViewById(R.id.lotto_edit_validate_button).setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.green_light_bg, null));;
						}

						m_lotteryTypeDetailEditBonusArrayAdapter.notifyDataSetChanged();
					}
				}
				m_bonusNumberTextView.setText("");
			}
			else
			{
				if (!m_selectedBonusNumbers.contains(-1) && !m_selectedNumbers.contains(-1))
					validateEditLine();
			}
		}
		else if(m_isSpecialNumbersEditTextHasFocus)
		{
			if(m_specialNumberTextView.length() > 0 && !m_specialNumberTextView.getText().toString().contains("*") && !m_specialNumberTextView.getText().toString().contains("."))
			{
				l_mainNumber = Integer.parseInt(m_specialNumberTextView.getText().toString());
				// Special input is checked against the main grid, because special numbers are
				// cells of the main grid marked special.
				if(l_mainNumber <= m_lotteryTypeDetailEditArrayAdapter.getCount() && l_mainNumber > 0)
				{
					LotteryTypeDetailEditItem l_lotteryTypeDetailEditItem = m_lotteryTypeDetailEditArrayAdapter.getItem(l_mainNumber-1);
					if(l_lotteryTypeDetailEditItem.getIsSelected() && l_lotteryTypeDetailEditItem.getIsSpecial())
					{
						l_lotteryTypeDetailEditItem.setIsSelected(false);
						l_lotteryTypeDetailEditItem.setIsSpecial(false);
						m_selectedBonusNumbers.set(m_selectedBonusNumbers.indexOf(l_mainNumber), -1);
						m_thisFragment.findViewById(R.id.lotto_edit_validate_button).setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.grey_background_rectangle, null));;
						m_lotteryTypeDetailEditArrayAdapter.notifyDataSetChanged();
					}
					else if( m_selectedBonusNumbers.contains(-1) && !l_lotteryTypeDetailEditItem.getIsSelected())
					{
						l_lotteryTypeDetailEditItem.setIsSelected(true);
						l_lotteryTypeDetailEditItem.setIsSpecial(true);
						m_selectedBonusNumbers.set(m_selectedBonusNumbers.indexOf(-1), l_mainNumber);
						if (!m_selectedBonusNumbers.contains(-1) && !m_selectedNumbers.contains(-1))
						{
							m_thisFragment.findViewById(R.id.lotto_edit_validate_button).setBackground(ResourcesCompat.getDrawable(m_thisFragment.getResources(), R.drawable.green_light_bg, null));;
						}

						m_lotteryTypeDetailEditArrayAdapter.notifyDataSetChanged();
					}
				}
				m_specialNumberTextView.setText("");
			}
			else
			{
				if (!m_selectedBonusNumbers.contains(-1) && !m_selectedNumbers.contains(-1))
					validateEditLine();
			}
		}
		// Both counters are recomputed from the lists after every entry, whichever field had
		// focus.
		int l_numberSelected = 0;
		for(int l_numberIndex =0; l_numberIndex < m_selectedNumbers.size(); l_numberIndex++)
		{
			if(m_selectedNumbers.get(l_numberIndex) > 0)
				l_numberSelected++;
		}

		TextView l_numbersPickTextView = (TextView) m_thisFragment.findViewById(R.id.lotto_edit_text_main_numbers_pick);
		l_numbersPickTextView.setText(String.format(Locale.getDefault(),"%d/%d",l_numberSelected,m_selectedNumbers.size()));
		if(m_selectedBonusNumbers.size() >0 )
		{
			l_numberSelected = 0;
			for(int l_numberIndex =0; l_numberIndex < m_selectedBonusNumbers.size(); l_numberIndex++)
			{
				if(m_selectedBonusNumbers.get(l_numberIndex) > 0)
					l_numberSelected++;
			}
			if(!GSportsLottoTraditionnalManager.getInstance().getIsSpecialJackpot())
			{
				TextView l_bonnusNumbersPickTextView = (TextView) m_thisFragment.findViewById(R.id.lotto_edit_text_bonus_numbers_pick);
				l_bonnusNumbersPickTextView.setText(String.format(Locale.getDefault(), "%d/%d", l_numberSelected, m_selectedBonusNumbers.size()));
			}
			else
			{
				TextView l_specialNumbersPickTextView = (TextView) m_thisFragment.findViewById(R.id.lotto_edit_text_special_numbers_pick);
				l_specialNumbersPickTextView.setText(String.format(Locale.getDefault(),"%d/%d",l_numberSelected,m_selectedBonusNumbers.size()));
			}
		}
	}
	public void validateEditLine()
	{

		// Copies the working lists, in slot order, into the manager's selected line, clearing that
		// line's lists first. Any -1 left would be copied too, so callers check for full lists
		// first. The editor then closes with false passed twice.
		LotteryTypeDetailItem l_lotteryTypeDetailItem = GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem();

		l_lotteryTypeDetailItem.getMainNumbers().clear();
		l_lotteryTypeDetailItem.getBonusNumbers().clear();

		for(int l_i =0; l_i < m_selectedNumbers.size(); l_i++)
		{
			l_lotteryTypeDetailItem.getMainNumbers().add(m_selectedNumbers.get(l_i));
		}
		for(int l_i =0; l_i < m_selectedBonusNumbers.size(); l_i++)
		{
			l_lotteryTypeDetailItem.getBonusNumbers().add(m_selectedBonusNumbers.get(l_i));
		}

		if(m_activityListener != null)
		{
			m_activityListener.onCloseLotteryEditLineFragment(false, false);
		}
	}
	public void writeEditLineNumber(String p_number)
	{
		// Appends keypad characters to the focused field, up to two. Once a field already holds
		// two characters, only a "*" key has an effect: "*9" followed by "*" clears the line, and
		// "*1" followed by "*" shuffles it. Because such a field contains '*',
		// updateLineByShortcut never parses it as a number.
		if(m_isMainNumbersEditTextHasFocus)
		{
			if(m_mainNumberTextView.getText().length() < 2)
			{
				m_mainNumberTextView.append(p_number);
			}
			else if(p_number.compareTo("*") == 0 && m_mainNumberTextView.getText().toString().compareTo("*9") == 0 )
			{
				m_mainNumberTextView.setText("");
				clearAllLine();
			}
			else if(p_number.compareTo("*") == 0 && m_mainNumberTextView.getText().toString().compareTo("*1") == 0 )
			{
				m_mainNumberTextView.setText("");
				shuffleEditLine();
			}
		}
		else if(m_isBonusNumberEditTextHasFocus)
		{
			if(m_bonusNumberTextView.getText().length() < 2)
			{
				m_bonusNumberTextView.append(p_number);
			}
			else if(p_number.compareTo("*") == 0 && m_bonusNumberTextView.getText().toString().compareTo("*9") == 0 )
			{
				m_bonusNumberTextView.setText("");
				clearAllLine();
			}
			else if(p_number.compareTo("*") == 0 && m_bonusNumberTextView.getText().toString().compareTo("*1") == 0 )
			{
				m_bonusNumberTextView.setText("");
				shuffleEditLine();
			}
		}
		else if(m_isSpecialNumbersEditTextHasFocus)
		{
			if(m_specialNumberTextView.getText().length() < 2)
			{
				m_specialNumberTextView.append(p_number);
			}
			else if(p_number.compareTo("*") == 0 && m_specialNumberTextView.getText().toString().compareTo("*9") == 0 )
			{
				m_specialNumberTextView.setText("");
				clearAllLine();
			}
			else if(p_number.compareTo("*") == 0 && m_specialNumberTextView.getText().toString().compareTo("*1") == 0 )
			{
				m_specialNumberTextView.setText("");
				shuffleEditLine();
			}
		}
	}
	public void setIsCreationLine(boolean p_isCreationLine)
	{
		// Read only in onCreateView, so it must be set before the view is created to take effect.
		m_isCreationLine = p_isCreationLine;
	}

	public void showCountDown(String p_time)
	{
		// Writes the given text into the Rapidos countdown view; it needs onCreateView to have run
		// first.
		TextView l_reamainTimeTextView = (TextView) m_thisFragment.findViewById(R.id.rapidos_draw_countdown);
		l_reamainTimeTextView.setText(p_time);
	}
}
