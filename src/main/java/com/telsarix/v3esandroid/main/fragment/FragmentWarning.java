/*
 * Lists security cards in a ListView through the inner CardAdapter, whose public cards list is the
 * state that every method reads or edits. The host fills the list with syncCards or addCard, trims
 * it with pruneUninstalledCards and removeDuplicateCards, then calls sortAndRefresh to order it,
 * recolor the header and notify the view. A layout listener and a scroll listener, added in
 * onResume and removed in onPause, work with a Handler to show or hide the btn_new_card button.
 * That button scrolls to the newest card. The payment banner follows the result code as in
 * FragmentSafe, and resetBanner reapplies it from the stored code after clearing all cards.
 */
package com.telsarix.v3esandroid.main.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.antivirus.AntiVirusScanner;
import com.telsarix.v3esandroid.auth.AuthState;
import com.telsarix.v3esandroid.cardmgr.CardManager;
import com.telsarix.v3esandroid.cardmgr.SecurityCheckCardView;
import com.telsarix.v3esandroid.main.AppLogger;
import com.telsarix.v3esandroid.main.Banner;
import com.telsarix.v3esandroid.main.WarningBannerView;

import app.entity.CardEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentWarning
  extends Fragment
  implements View.OnClickListener
{
  /**
   * Also serves as the lock in sortAndRefresh and clearCards, so those calls need it to be
   * non-null, that is, after onCreateView and before onDestroyView.
   */
  public View rootView = null;
  private ListView cardList;
  private Button actionButton;
  private CardAdapter cardAdapter = null;
  /**
   * Set true once the handler has hidden the button. While true, refreshEmptyState does nothing.
   * Only the layout listener clears it, when the card count has grown.
   */
  private boolean updatePending = false;
  /**
   * Result of checkListScrollable at the most recent layout change.
   */
  private boolean listScrollable = false;
  /**
   * Card count seen at the most recent layout change, used to detect new cards.
   */
  private int lastCount = 0;
  public static final long REFRESH_DELAY_MS = 2000L;
  private static final int MSG_REFRESH = 1001;
  private static final int SCROLL_STATE_DRAGGING = 1;
  private static final int FIRST_INDEX = 0;
  /**
   * Index of the card with the largest UTC, set by findLatestCardPosition and reset to 0 once
   * scrollToNewPosition has used it.
   */
  int newPosition;
  private Banner banner;
  private WarningBannerView warningBanner;
  
  /**
   * The no-argument Handler binds to the Looper of the thread that creates the fragment. Only
   * MSG_REFRESH is acted on.
   */
  Handler handler = new Handler()
  	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == MSG_REFRESH)
			{
				actionButton.setVisibility(View.GONE);
				updatePending = true;
			}
		}
	};
  
  // Colors the header and shows the card count, depending on whether any active risk card is present.
  private void updateHeader()
  {
    View header = rootView.findViewById(AppResources.ViewIds.warning_header);
    TextView headerText = (TextView)rootView.findViewById(AppResources.ViewIds.warning_header_text);
    String textToUse = null;
    int colorToUse = 0;
    boolean showRisk = false;
    // A card counts as a risk when its type is 100 to 103 and its kind is neither 105 nor 103. For
    // example, type 101 with kind 105 does not count.
    for (CardEntity card : cardAdapter.cards) {
      if (((card.getType() == 100) || (card.getType() == 101) || (card.getType() == 102) || (card.getType() == 103)) && 
        (card.getKind() != 105) && (card.getKind() != 103)) {
        showRisk = true;
      }
    }
    // After the check, state is 0 when a risk card exists and 1 otherwise.
    int state = 2;
    if (!showRisk)
    {
      state = 1;
    }
    else
    {
      state = 0;    
    }
    switch (state)
    {
    	case 0:
    		colorToUse = getActivity().getColor(AppResources.ColorIds.header_risk);
    		warningBanner.setBackgroundColor(getActivity().getColor(AppResources.ColorIds.banner_risk));
    		// The header text is the count format filled with the adapter's current card count.
    		textToUse = String.format(getActivity().getString(AppResources.StringIds.warning_count_risk), cardAdapter.getCount());
    		break;
    	case 1:
    		colorToUse = getActivity().getColor(AppResources.ColorIds.header_safe);
    		warningBanner.setBackgroundColor(getActivity().getColor(AppResources.ColorIds.banner_safe));
    		textToUse = String.format(getActivity().getString(AppResources.StringIds.warning_count_safe), cardAdapter.getCount());
    		break;
    	default:
    		break;
    }
    header.setBackgroundColor(colorToUse);
    headerText.setText(textToUse);
  }
  
  private void refreshEmptyState()
  {
    // The button is shown when the count matches the last layout's count. If the list cannot
    // scroll, a hide is also scheduled for 2 s later. A changed count hides the button at once.
    if (this.updatePending) {
      return;
    }
    // The layout listener sets lastCount to the current count just before calling this, so a call
    // from there always takes this branch.
    if (this.lastCount == this.cardAdapter.getCount())
    {
      this.actionButton.setVisibility(View.VISIBLE);
      if (!this.listScrollable) {
        // The delayed message is posted to the handler, so the button is changed on the
        // handler's thread.
        this.handler.sendEmptyMessageDelayed(MSG_REFRESH, 2000L);
      }
    }
    else
    {
      this.handler.sendEmptyMessage(MSG_REFRESH);
    }
  }
  
  private void clearUpdatePending()
  {
    this.updatePending = false;
  }
  
  private boolean checkListScrollable()
  {
    // Index of the last child view on screen. With no children, the list is treated as not
    // scrollable.
    int last = this.cardList.getChildCount() - 1;
    if (last < 0) {
      return false;
    }
    // The list is scrollable if the last child extends below the list, the first child starts
    // above its top, or fewer children exist than adapter items. For example, 8 cards with 5 child
    // views gives true.
    return (this.cardList.getChildAt(last).getBottom() > this.cardList.getHeight()) || (this.cardList.getChildAt(0).getTop() < 0) || (this.cardList.getChildCount() != this.cardList.getCount());
  }
  
  private void scrollToNewPosition()
  {
    AppLogger.debug("mNewPosition = " + newPosition);
    this.cardList.smoothScrollToPosition(newPosition);
    // The position is cleared after use, so a second tap without a new refresh scrolls to the top.
    newPosition = 0;
  }
  
  private boolean isPackageCard(CardEntity card)
  {
    return (card.getType() == 100) || (card.getType() == 101) || (card.getType() == 102) || (card.getType() == 103);
  }
  
  private void findLatestCardPosition()
  {
    AppLogger.debug("mCards...mPosition = " + newPosition);
    int pos = 0;
    // Only a strictly larger UTC replaces the pick, so ties keep the earliest index. Cards with a
    // UTC of 0 or less are never picked, and if none is positive, newPosition keeps its previous
    // value.
    long lowTime = 0L;    
    for (CardEntity card : this.cardAdapter.cards)
    {
      long unix = card.getUtc();
      if (lowTime < unix)
      {
        lowTime = unix;
        newPosition = pos;
      }
      pos++;
    }
    AppLogger.debug("mCards...mNewPosition = " + newPosition + ", lowTime = " + lowTime);
  }
  
  private View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener()
  {
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
      // Scrollability is recomputed on every layout, because adding cards can change it.
      FragmentWarning.this.listScrollable = FragmentWarning.this.checkListScrollable();
      int currentCount = FragmentWarning.this.cardAdapter.getCount();
      // A growing count clears the pending flag, so the button can appear again for the new cards.
      if (FragmentWarning.this.lastCount < currentCount) {
        FragmentWarning.this.clearUpdatePending();
      }
      FragmentWarning.this.lastCount = currentCount;
      FragmentWarning.this.refreshEmptyState();
    }
  };
  private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
  {
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
      // State 1 is AbsListView's touch-scroll state, during which the button is hidden. State 0 is
      // idle, which re-runs the show and hide logic.
      if (scrollState == 1)
      {
        if (!FragmentWarning.this.updatePending) {
          FragmentWarning.this.handler.sendEmptyMessage(MSG_REFRESH);
        }
      }
      else if (scrollState == 0) {
        FragmentWarning.this.refreshEmptyState();
      }
    }
    
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
  };
  
    public void setClickListeners(View.OnClickListener listener)
  {
    banner.setOnClickListener(listener);
    warningBanner.setOnClickListener(listener);
  }
  
  public int sortAndRefresh()
  {
    int card_size = 0;
    // Sorting, header, notify and picking the latest card all happen under one lock, so clearCards
    // cannot empty the list partway through.
    synchronized (rootView)
    {
      Collections.sort(cardAdapter.cards, CARD_ORDER_COMPARATOR);
      updateHeader();
      cardAdapter.notifyDataSetChanged();
      // This runs after sorting, so newPosition indexes the sorted order that the list displays.
      findLatestCardPosition();
      card_size = cardAdapter.cards.size();
    }
    return card_size;
  }
  
  /**
   * Reconciles the shown cards with dbCards. Matching cards take the database type and use up
   * their database entry. Shown cards with no match are removed. The database entries left over
   * are treated as new. This edits the caller's list and does not notify the adapter, so
   * sortAndRefresh should follow.
   */
  public void syncCards(List<CardEntity> dbCards)
  {
    for (int i = 0; i < getCardCount(); i++)
    {
      boolean bFound = false;
      for (int j = 0; j < dbCards.size(); j++) {
        if (CardManager.isSameCard(getCard(i), dbCards.get(j)))
        {
          if (getCard(i).getType() != ((CardEntity)dbCards.get(j)).getType()) {
            getCard(i).setType(((CardEntity)dbCards.get(j)).getType());
          }
          // Removing the matched entry means each database card can match at most one shown card,
          // and only new ones remain for the second loop.
          dbCards.remove(j);
          bFound = true;
          break;
        }
      }
      if (!bFound)
      {
        removeCard(i);
        // Removal shifts the next card into index i, so i is stepped back to check it.
        i--;
      }
    }
    for (int i = 0; i < dbCards.size(); i++) {
      // A leftover card is added only if its type is 100 to 801 and its UTC is positive. For
      // example, type 500 with UTC 0, or type 900, is passed to CardManager.updateCard(card,
      // false) instead.
      if (((CardEntity)dbCards.get(i)).getType() >= 100)
      {
        if (((CardEntity)dbCards.get(i)).getType() <= 801)
        {
          if (((CardEntity)dbCards.get(i)).getUtc() > 0L) {
            addCard((CardEntity)dbCards.get(i));
          } else {
            CardManager.getInstance().updateCard((CardEntity)dbCards.get(i), false);
          }
        }
        else {
          CardManager.getInstance().updateCard((CardEntity)dbCards.get(i), false);
        }
      }
      else {
        CardManager.getInstance().updateCard((CardEntity)dbCards.get(i), false);
      }
    }
  }
  
  public void addCard(CardEntity card)
  {
    // No adapter notification is sent here. The change appears after sortAndRefresh or another
    // notify.
    cardAdapter.cards.add(card);
  }
  
  public void clearCards()
  {
    synchronized (rootView)
    {
      cardAdapter.cards.clear();
      cardAdapter.notifyDataSetChanged();
    }
  }
  
  private static final int CARD_PRIORITY_MID = 108;
  // Orders cards by type group (up to 103, up to 108, up to 112, the rest), newest first within a group.
  private static final Comparator<CardEntity> CARD_ORDER_COMPARATOR = new Comparator<CardEntity>()
  {
    public int compare(CardEntity card1, CardEntity card2)
    {
      int type1 = card1.getType();
      int type2 = card2.getType();
      // Type 203 is ranked as if it were 108, which puts it in the second group.
      if (type1 == 203) {
        type1 = CARD_PRIORITY_MID;
      }
      if (type2 == 203) {
        type2 = CARD_PRIORITY_MID;
      }
      if ((type1 <= 103) && (type2 > 103)) {
        return -1;
      }
      if ((type1 > 103) && (type2 <= 103)) {
        return 1;
      }
      if ((type1 <= 103) && (type2 <= 103)) {
        // For example, 103 against 203 puts the 103 card first. Two type-101 cards put the larger
        // UTC first.
        return Long.compare(card2.getUtc(), card1.getUtc());
      }
      if ((type1 <= 108) && (type2 > 108)) {
        return -1;
      }
      if ((type1 > 108) && (type2 <= 108)) {
        return 1;
      }
      if ((type1 <= 112) && (type2 > 112)) {
        return -1;
      }
      if ((type1 > 112) && (type2 <= 112)) {
        return 1;
      }
      if ((type1 <= 112) && (type2 <= 112)) {
        return Long.compare(card2.getUtc(), card1.getUtc());
      }
      // Both types are above 112 here, so they too are ordered newest first.
      return Long.compare(card2.getUtc(), card1.getUtc());
    }
  };
  
  /**
   * Stored for resetBanner, which reuses the last result code.
   */
  private int resultCode = 0;
  /**
   * Set only by applyResultCode for code 52. resetBanner shows it for code 62, where it keeps the
   * value from the last code-52 call, or 0 if there was none.
   */
  private int dueDays = 0;

  
  public void onClick(View v)
  {
    if (v.getId() == AppResources.ViewIds.btn_new_card)
    {
      // The button is hidden and the pending flag set before scrolling, so the button stays hidden
      // until new cards arrive.
      handler.sendEmptyMessage(MSG_REFRESH);
      scrollToNewPosition();
    }
  }
  
  @SuppressLint("InflateParams")
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    try
    {
      rootView = inflater.inflate(AppResources.LayoutIds.fragment_warning, null);
      // The adapter is created before the views are looked up, so cardAdapter exists even if
      // cardList is missing from the layout.
      cardAdapter = new CardAdapter(getActivity());
      warningBanner = rootView.findViewById(AppResources.ViewIds.warning_list_banner);
      banner = rootView.findViewById(AppResources.ViewIds.banner);
      cardList = rootView.findViewById(AppResources.ViewIds.card_list);
      if (cardList != null) {
    	  cardList.setAdapter(cardAdapter);
      }
      actionButton = rootView.findViewById(AppResources.ViewIds.btn_new_card);
      actionButton.setOnClickListener(this);
    }
    catch (InflateException localInflateException) {}
    return rootView;
  }
  
  public void onDestroyView()
  {
    super.onDestroyView();
    if (rootView != null)
    {
      ViewGroup parent = (ViewGroup)rootView.getParent();
      if (parent != null) {
        parent.removeView(rootView);
      }
      rootView = null;
    }
  }
  
  public void onPause()
  {
    super.onPause();
    // Removing the listeners while paused stops the button logic. onResume adds them back, and
    // both rely on cardList set in onCreateView.
    this.cardList.removeOnLayoutChangeListener(this.layoutListener);
    this.cardList.setOnScrollListener(null);
  }
  
  public void onResume()
  {
    super.onResume();
    this.cardList.addOnLayoutChangeListener(this.layoutListener);
    this.cardList.setOnScrollListener(this.scrollListener);
  }
  
  public CardEntity getCard(int index)
  {
    return (CardEntity)cardAdapter.cards.get(index);
  }
  
  public int getCardCount()
  {
    return cardAdapter.cards.size();
  }

  
  public void applyResultCode(Context context, int resultCode)
  {
	this.resultCode = resultCode;
    switch (resultCode) {		
		case 52 :
		{
			banner.setPremium(true);
			dueDays = AuthState.getRemainingDays(context);
			AppLogger.debug("dueDate = " + dueDays);
			boolean paymentEnabled = AuthState.isPaymentEnabled(context);
			// Same rule as FragmentSafe: hidden when payment is enabled or the days fall outside 0
			// to 30.
			if ((paymentEnabled)||((!paymentEnabled) && (dueDays > 30 || dueDays < 0)))
			{
				banner.setVisibility(View.GONE);
			}
			else
			{
				banner.setPremium(false);
				String s = String.format(context.getResources().getString(AppResources.StringIds.payment_due_days), dueDays);
				TextView tv = (TextView) banner.findViewById(AppResources.ViewIds.banner_text);
				tv.setText(s);
			    banner.setVisibility(View.VISIBLE);
			}
		}
		break;
		case 70 :
		case 71 :
			banner.setVisibility(View.GONE);
			break;
		default: 
			break;
    }
    warningBanner.updateVisibility();
  }
  
  public boolean allCardsSafe()
  {
    boolean bIsSafe = true;
    // True only if every card is type 102 or 103. An empty list also gives true.
    for (CardEntity card : cardAdapter.cards) {
      if ((card.getType() != 103) && 
        (card.getType() != 102))
      {
        bIsSafe = false;
        break;
      }
    }
    return bIsSafe;
  }
  
  public void resetBanner()
  {
    // Clearing all cards also notifies the list, under the rootView lock.
    clearCards();
    switch (resultCode)
    {
    // The banner text depends on the last stored code. Codes 70 and 71 ask for payment, 62 shows
    // the stored days, and 52 only switches to premium. Any other code leaves the banner as it
    // was.
    case 70 :
    case 71 :
      TextView bannerText = (TextView) banner.findViewById(AppResources.ViewIds.banner_text);
      bannerText.setText(getResources().getString(AppResources.StringIds.payment_required));
      banner.setPremium(false);
      break;
    case 62 :
      String s = String.format(getResources().getString(AppResources.StringIds.payment_due_days), dueDays);
      TextView tv = (TextView) banner.findViewById(AppResources.ViewIds.banner_text);
      tv.setText(s);
      banner.setPremium(false);
      break;
	case 52 :
      banner.setPremium(true);
      break;
    }
    warningBanner.updateVisibility();
  }
  
  /**
   * Checks package cards (types 100 to 103) against the device. Each removed card is first passed
   * to CardManager.updateCard(card, false). Cards stay in place when no exception or a different
   * exception occurs.
   */
  public void pruneUninstalledCards()
  {
    PackageManager pm = getActivity().getPackageManager();
    for (int i = 0; i < getCardCount(); i++) {
      if (isPackageCard(getCard(i)))
      {
        boolean bInstalled = true;
        // With no package name, or the literal text "null", the card is kept while its file path
        // exists and is removed otherwise.
        if ((getCard(i).getPackageName() == null) || (getCard(i).getPackageName().equalsIgnoreCase("null")))
        {
          if (new File(getCard(i).getPath()).exists()) {
    	  	continue;  
          }
          CardManager.getInstance().updateCard(getCard(i), false);
          removeCard(i);
          i--;
        }
        else
        {
          try
          {
            pm.getPackageInfo(getCard(i).getPackageName(), 8192);
            // For an installed package, type 100 becomes 101 when findAdminComponent finds
            // something, and 101 becomes 100 when it does not. Each change is saved with
            // modifyCard.
            if (getCard(i).getType() == 100)
            {
              if (AntiVirusScanner.getInstance(getActivity()).findAdminComponent(getCard(i).getPackageName()) != null)
              {
                getCard(i).setType(101);
                CardManager.getInstance().modifyCard(getCard(i), false);
              }
            }
            else if ((getCard(i).getType() == 101) && (AntiVirusScanner.getInstance(getActivity()).findAdminComponent(getCard(i).getPackageName()) == null))
            {
              getCard(i).setType(100);
              CardManager.getInstance().modifyCard(getCard(i), false);
            }
          }
          catch (PackageManager.NameNotFoundException localNameNotFoundException)
          {
            // Only NameNotFoundException marks the package as gone. Other exceptions are ignored
            // and keep the card.
            bInstalled = false;
          }
          catch (Exception localException) {}
          if (!bInstalled)
          {
            CardManager.getInstance().updateCard(getCard(i), false);
            removeCard(i);
            i--;
          }
        }
      }
    }
  }
  
  public void removeCard(int index)
  {
    cardAdapter.cards.remove(index);
  }
  
  public void removeDuplicateCards()
  {
    // For each package card, removes later cards with the same real package name or, failing that,
    // the same path. The earliest card in list order is kept, and j is stepped back after each
    // removal.
    for (int i = 0; i < getCardCount(); i++) {
      if (isPackageCard(getCard(i)))
      {
        CardEntity card = getCard(i);
        String packageName = card.getPackageName();
        for (int j = i + 1; j < getCardCount(); j++)
        {
          CardEntity card2 = getCard(j);
          if ((packageName != null) && (!packageName.equalsIgnoreCase("null")) && (packageName.equals(card2.getPackageName())))
          {
            removeCard(j);
            j--;
          }
          else if (card.getPath().equals(card2.getPath()))
          {
            removeCard(j);
            j--;
          }
        }
      }
    }
  }
  
  public class CardAdapter
    extends BaseAdapter
  {
    private Context context;
    /**
     * Shared by the fragment's methods and the list view. Changes become visible only after
     * notifyDataSetChanged.
     */
    public ArrayList<CardEntity> cards = new ArrayList();
    
    public CardAdapter(Context c)
    {
      context = c;
    }
    
    public int getCount()
    {
      if (cards != null) {
        return cards.size();
      }
      return 0;
    }
    
    public Object getItem(int position)
    {
      // Positions past the end give null, and getView then returns convertView unchanged.
      if ((cards != null) && (cards.size() > position)) {
        return cards.get(position);
      }
      return null;
    }
    
    public long getItemId(int position)
    {
      // The id is the position itself, so ids change whenever the list is sorted or edited.
      return position;
    }
    
    public View getView(int pos, View convertView, ViewGroup parent)
    {
      CardEntity card = (CardEntity)getItem(pos);
      if (card != null) {
        try
        {
          if (convertView == null) {
            // Recycled views are assumed to be SecurityCheckCardView, since this adapter only
            // creates that type.
            convertView = new SecurityCheckCardView(context);
          }
          ((SecurityCheckCardView)convertView).bind(card, pos);
          AppLogger.debug("mNewPosition id = " + card.getId() + ", pos = " + pos);
        }
        catch (Exception localException) {}
      }
      return convertView;
    }
  }
}
