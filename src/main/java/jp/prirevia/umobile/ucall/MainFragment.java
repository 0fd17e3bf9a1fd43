/*
 * Main screen with five tabs sharing one list view: history, starred, groups, contacts and dial. A
 * tab change hides the old tab's extras and then swaps the list view's adapter for the new tab.
 * The dial pad sits in the same frame and is shown by toggling visibility. Typing in the
 * action-bar search view swaps in the search adapter until a tab is selected again. Each activity
 * resume starts a contacts load; its callbacks refresh only the visible tab, while a handler polls
 * loading progress every 100 ms.
 */
package jp.prirevia.umobile.ucall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.prirevia.umobile.ucall.contacts.ContactInfo;
import jp.prirevia.umobile.ucall.contacts.ContactsManager;
import jp.prirevia.umobile.ucall.group.GroupInfo;
import jp.prirevia.umobile.ucall.group.GroupManager;
import jp.prirevia.umobile.ucall.section.IndexSearchView;

public class MainFragment extends Fragment implements UcallTab.OnTabSelectedListener, SearchView.OnQueryTextListener{
    private static final String TAG = "U-CALL";

    /**
     * These values match the order of the `tab.addItem` calls in `onCreateView`. Every switch on a
     * tab index depends on that order.
     */
    public static final int TAB_HISTORY    = 0;
    public static final int TAB_STAR       = 1;
    public static final int TAB_GROUP      = 2;
    public static final int TAB_CONTACTS   = 3;
    public static final int TAB_DIAL       = 4;

    FrameLayout frameLayout;
    SearchAdapter2 searchAdapter;
    TextView messageLabel;
    TextView loadingLabel;
    ProgressBar progressBar;
    ListView listView;
    UcallTab tab;
    /**
     * Kept on the fragment instance, so a recreated view selects the same tab again. It starts at
     * 0, the history tab. The load callbacks also read it to decide which adapter to refresh.
     */
    int lastSelectedIndex;
    View dialView;
    DialViewController dial;
    ContactsSectionListAdapter contactsAdapter;
    FavoriteAdapter    favoriteAdapter;
    GroupAdapter       groupAdapter;
    SmartHistoryAdapter historyAdapter;
    /**
     * True while the list shows `searchAdapter`. `onQueryTextChange` sets it; `selectTab` and the
     * search view's close listener clear it.
     */
    boolean searching;
    IndexSearchView indexSearch;
    FrameLayout indexSearchFrame;
    SearchView searchView;
    MenuItem searchMenuItem;
    Handler handler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        // The handler drives the progress polling loop. `onDestroyView` nulls it to stop that
        // loop.
        handler = new Handler();
        resumeCount = 0;
        searching   = false;
        searchAdapter = new SearchAdapter2(getActivity());
        // Inflated without a parent and added on top of the list inside the content frame. It is
        // later shown or hidden by visibility alone, never removed.
        dialView = inflater.inflate(R.layout.view_dial, null);
        dial = new DialViewController(getActivity(), dialView);
        dialView.setVisibility(View.INVISIBLE);

        frameLayout = (FrameLayout)view.findViewById(R.id.contentContainer);
        frameLayout.addView(dialView);

        messageLabel = (TextView)view.findViewById(R.id.messageLabel);
        messageLabel.setVisibility(View.GONE);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        loadingLabel = (TextView)view.findViewById(R.id.loadingLabel);
        loadingLabel.setVisibility(View.GONE);
        listView = (ListView)view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing focus makes the focus listener iconify, and so collapse, the search
                // view. This relies on `onCreateOptionsMenu` having already set `searchView`.
                searchView.clearFocus();
                Adapter adapter = listView.getAdapter();
                // Only the group tab yields `GroupInfo` items; opening one pushes a group-contacts
                // fragment onto the back stack. Every other adapter is cast to `ContactInfo`, and
                // a null item opens no call dialog.
                if (adapter instanceof GroupAdapter) {
                    GroupInfo group = (GroupInfo) adapter.getItem(position);
                    getFragmentManager().beginTransaction()
                            .replace(R.id.container, GroupContactsFragment.newInstance(group._id, group.getDisplayTitle(getActivity())))
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .addToBackStack(null)
                            .commit();
                } else {
                    ContactInfo info = (ContactInfo) adapter.getItem(position);
                    if (info != null) {
                        CallAlertDialog.show(getActivity(), info);
                    }
                }
            }
        });

        indexSearchFrame = (FrameLayout)view.findViewById(R.id.indexSearchFrame);
        indexSearch = (IndexSearchView)view.findViewById(R.id.indexSearch);
        IndexSearchView.IndexInfo[] indexInfos = createIndexInfo();
        for(IndexSearchView.IndexInfo index : indexInfos) {
            indexSearch.addIndex(index);
        }
        indexSearch.setListener(new IndexSearchView.OnSelectIndexListener() {
            @Override
            public void onSelectIndex(IndexSearchView sender, IndexSearchView.IndexInfo indexInfo) {
                // Converts the section number carried by the tapped index entry into a list
                // position in the contacts adapter. The index strip is only visible on the
                // contacts tab, where that adapter is set.
                int position = contactsAdapter.positionOfSection(indexInfo.index);
                listView.setSelection(position);
            }
        });
        indexSearchFrame.setVisibility(View.GONE);

        tab = (UcallTab)view.findViewById(R.id.tab);
        tab.setOnTabSelectedListener(this);

        tab.addItem(R.string.tab_history, R.drawable.ic_history, R.drawable.ic_history_ac);
        tab.addItem(R.string.tab_starred, R.drawable.ic_favorite, R.drawable.ic_favorite_ac);
        tab.addItem(R.string.tab_group, R.drawable.ic_group, R.drawable.ic_group_ac);
        tab.addItem(R.string.tab_address_book, R.drawable.ic_book, R.drawable.ic_book_ac);
        tab.addItem(R.string.tab_telephone, R.drawable.ic_call, R.drawable.ic_call_ac);
        // Restores the last tab after the view is recreated. The intent handled next may switch
        // tabs again.
        tab.selectTab(lastSelectedIndex);

        setHasOptionsMenu(true);


        Intent intent = getActivity().getIntent();
        processIntent(intent);

        updateProgress();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Clearing the handler ends the 100 ms progress loop. The adapters are dropped so they are
        // rebuilt against the next view.
        handler = null;

        historyAdapter = null;
        groupAdapter   = null;
        contactsAdapter= null;
        listView       = null;

        super.onDestroyView();
    }


    /**
     * Opens the dial tab for a `tel:` URI, or the history tab for the call-log list MIME type;
     * both paths then run authorization. The data string is percent-decoded before the check. For
     * example, "tel:%2B8190" becomes "tel:+8190", and `substring(4)` removes the four-character
     * scheme to leave "+8190".
     */
    public void processIntent(Intent intent) {
        if (intent != null) {
            String number = Uri.decode(intent.getDataString());
            if (number != null && number.startsWith("tel:")) {
                dial.setNumber(number.substring(4));
                tab.selectTab(TAB_DIAL);
                authorize();
            } else {
                String type = intent.getType();
                if (type != null && type.equals("vnd.android.cursor.dir/calls")) {
                    tab.selectTab(TAB_HISTORY);
                    authorize();
                }
            }
        }
    }

    /**
     * Each entry pairs a label with a section number passed to
     * `contactsAdapter.positionOfSection`. Each kana label and the "・" after it share one section,
     * 0 through 9. The Latin entries advance by 4 from 10, and "#" maps to 36. For example,
     * tapping "I" selects section 18.
     */
    IndexSearchView.IndexInfo[] createIndexInfo() {
        return new IndexSearchView.IndexInfo[] {
                new IndexSearchView.IndexInfo("あ", 0),
                new IndexSearchView.IndexInfo("・", 0),
                new IndexSearchView.IndexInfo("か", 1),
                new IndexSearchView.IndexInfo("・", 1),
                new IndexSearchView.IndexInfo("さ", 2),
                new IndexSearchView.IndexInfo("・", 2),
                new IndexSearchView.IndexInfo("た", 3),
                new IndexSearchView.IndexInfo("・", 3),
                new IndexSearchView.IndexInfo("な", 4),
                new IndexSearchView.IndexInfo("・", 4),
                new IndexSearchView.IndexInfo("は", 5),
                new IndexSearchView.IndexInfo("・", 5),
                new IndexSearchView.IndexInfo("ま", 6),
                new IndexSearchView.IndexInfo("・", 6),
                new IndexSearchView.IndexInfo("や", 7),
                new IndexSearchView.IndexInfo("・", 7),
                new IndexSearchView.IndexInfo("ら", 8),
                new IndexSearchView.IndexInfo("・", 8),
                new IndexSearchView.IndexInfo("わ", 9),
                new IndexSearchView.IndexInfo("・", 9),

                new IndexSearchView.IndexInfo("A", 10),
                new IndexSearchView.IndexInfo("・", 14),
                new IndexSearchView.IndexInfo("I", 18),
                new IndexSearchView.IndexInfo("・", 22),
                new IndexSearchView.IndexInfo("Q", 26),
                new IndexSearchView.IndexInfo("・", 30),
                new IndexSearchView.IndexInfo("#", 36),
        };
    }


    /**
     * Authorization runs asynchronously. Only a failed result acts, finishing the host activity.
     */
    void authorize() {
        UcallAuthorizer authorizer = new UcallAuthorizer(getActivity());
        authorizer.start(new UcallAuthorizer.OnFinishAuthorizingListener() {
            @Override
            public void onFinishAuthorizing(boolean success) {
                if (success == false) {
                    getActivity().finish();
                }
            }
        });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // 検索の設定
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(R.string.app_name);

        searchMenuItem = menu.findItem(R.id.action_search);
        // The search item starts hidden; only `showContactList` makes it visible once contacts are
        // ready.
        searchMenuItem.setVisible(false);

        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getText(R.string.search_view_hint));
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets the search view collapse normally after search mode is
                // cleared.
                searching = false;
                return false;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // Losing focus collapses the search view. This is how `clearFocus` calls
                    // elsewhere close the search box.
                    searchView.setIconified(true);
                }
            }
        });
    }

    /**
     * Counts `onActivityResume` calls. The first one skips the history reload below, and later
     * ones reload history so new calls appear.
     */
    int resumeCount = 0;
    /**
     * Starts a contacts load whose callbacks refresh only the tab that is showing when they
     * arrive. Each adapter is null-checked because `onDestroyView` clears them.
     */
    public void onActivityResume() {
        ContactsManager.defaultManager(getActivity()).startLoadContacts(new ContactsManager.OnFinishLoadContactsListener() {
            @Override
            public void onFinishLoadGroups(GroupManager groupManager) {
                if (lastSelectedIndex==TAB_GROUP) {
                    if (groupAdapter != null) {
                        groupAdapter.reload();
                    }
                }
            }

            @Override
            public void onFinishLoadContacts(ContactsManager contacts) {
                if (lastSelectedIndex==TAB_CONTACTS) {
                    if (contactsAdapter != null) {
                        contactsAdapter.changeContacts(contacts.sections);
                        // Re-running `selectTab` updates the progress, index strip and empty
                        // message once loading ends. It is skipped while searching, because it
                        // would replace the search results.
                        if (!searching)
                            selectTab(MainFragment.TAB_CONTACTS);
                    }
                } else if (lastSelectedIndex==TAB_STAR) {
                    if (favoriteAdapter != null) {
                        favoriteAdapter.reload();
                    }
                }
                else if (lastSelectedIndex==TAB_DIAL) {
                    if (dial != null) {
                        dial.onAppear();
                    }
                }
            }
        });
        // Starts the progress polling loop alongside the load.
        updateProgress();

        if (resumeCount > 0 && lastSelectedIndex == TAB_HISTORY && historyAdapter != null){
            historyAdapter.reload();
            shouldShowMessageLabel(historyAdapter.getCount() <= 0, R.string.message_no_history);
        } else if (lastSelectedIndex==TAB_DIAL && dialView != null) {
            if (dial != null)
                dial.onAppear();
        }
        resumeCount++;
    }


    @Override
    public void onDestroy() {
        Log.v(TAG, "MainFragment onDestroy");
        // Cancels any running load when the fragment is destroyed.
        ContactsManager.defaultManager(getActivity()).cancelLoadContacts();

        super.onDestroy();
    }

    /**
     * Returns true only when search results are showing, after switching back to the contacts
     * list. Otherwise the caller handles the back key.
     */
    public boolean onBackKeyPressed() {
        boolean handled = false;
        if (listView != null && listView.getAdapter() == searchAdapter) {
            selectTab(TAB_CONTACTS);
            handled = true;
        }
        return handled;
    }

    /**
     * Re-posts itself every 100 ms while the manager reports loading, setting the bar's max to the
     * total and its progress to the current position. For example, at 40 of 200 the bar shows one
     * fifth. The loop stops once loading ends or the handler is nulled in `onDestroyView`. Whether
     * the bar is visible is otherwise decided by `showContactList`.
     */
    void updateProgress() {
        if (progressBar != null) {
            ContactsManager cm = ContactsManager.defaultManager(getActivity());
            if (cm.isLoading()) {
                int length = cm.getLength();
                int pos    = cm.getPosition();
                progressBar.setMax(length);
                progressBar.setProgress(pos);
                if (cm.isLoading() && handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress();
                        }
                    }, 100);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onTabSelected(int currentIndex, int oldIndex) {
        // The old tab is hidden before the new one is shown. `hideDial` makes the list visible
        // again, and `hideContactList` hides the index strip and search item.
        switch (oldIndex) {
            case TAB_HISTORY:
                hideHistoryList();
                break;
            case TAB_STAR:
                hideFavoriteList();
                break;
            case TAB_GROUP:
                hideGroupList();
                break;
            case TAB_CONTACTS:
                hideContactList();
                break;
            case TAB_DIAL:
                hideDial();
                break;
        }

        lastSelectedIndex = currentIndex;
        selectTab(currentIndex);
    }

    /**
     * Also used to refresh the current tab in place. It always ends search mode, so the next query
     * swaps the search adapter back in.
     */
    void selectTab(int index) {
        if (searchView != null)
            searchView.clearFocus();
        // Showing a tab ends search mode, so the next query swaps the search adapter in again.
        searching = false;

        switch (index) {
            case TAB_HISTORY:
                showHistoryList();
                break;
            case TAB_STAR:
                showFavoriteList();
                break;
            case TAB_GROUP:
                showGroupList();
                break;
            case TAB_CONTACTS:
                showContactList();
                break;
            case TAB_DIAL:
                showDial();
                break;
        }
    }

    void showHistoryList() {
        if (historyAdapter == null) {
            // The first visit builds the adapter; later visits reload its data.
            historyAdapter = new SmartHistoryAdapter(getActivity());
        } else {
            historyAdapter.reload();
        }
        listView.setAdapter(historyAdapter);
        shouldShowMessageLabel(historyAdapter.getCount()<=0, R.string.message_no_history);
    }

    void hideHistoryList() {
    }

    void showFavoriteList() {
        if (favoriteAdapter == null) {
            favoriteAdapter = FavoriteAdapter.createAdapter(getActivity());
        } else {
            favoriteAdapter.reload();
        }
        listView.setAdapter(favoriteAdapter);
        shouldShowMessageLabel(
                favoriteAdapter.getCount()<=0,
                R.string.message_no_favorite);
    }

    void hideFavoriteList() {
    }

    void showGroupList() {
        // The group tab never shows the empty message, so any message from a previous tab is
        // hidden.
        messageLabel.setVisibility(View.GONE);
        if (groupAdapter == null) {
            groupAdapter = new GroupAdapter(getActivity());
        } else {
            groupAdapter.reload();
        }
        listView.setAdapter(groupAdapter);
    }

    void hideGroupList() {

    }

    void showContactList() {
        messageLabel.setVisibility(View.GONE);

        ContactsManager cm = ContactsManager.defaultManager(getActivity());
        if (contactsAdapter == null) {
            contactsAdapter = new ContactsSectionListAdapter(getActivity(), cm.sections);
        } else {
            contactsAdapter.changeContacts(cm.sections);
        }

        // Scroll state is read before `setAdapter`, which resets scrolling. It is restored only
        // when the contacts adapter was already showing, such as a refresh after loading ends.
        // Example: if item 12 is first visible at top -30, the list returns to item 12 at -30.
        boolean needRestorePosition = listView.getAdapter() == contactsAdapter;
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int firstVisibleViewTop  = 0;
        View firstVisibleView = listView.getChildAt(0);
        if (firstVisibleView != null) {
            firstVisibleViewTop = firstVisibleView.getTop();
        }

        listView.setAdapter(contactsAdapter);
        contactsAdapter.notifyDataSetChanged();

        if (needRestorePosition) {
            listView.setSelectionFromTop(firstVisiblePosition, firstVisibleViewTop);
        }

        // While loading and not yet ready, progress is shown and search and the index strip are
        // hidden. Otherwise the index and search become available and the empty message depends on
        // the contact count.
        if (cm.isLoading() && ! cm.isReady()) {
            Log.v(TAG, "Show Progress");
            progressBar.setVisibility(View.VISIBLE);
            loadingLabel.setVisibility(View.VISIBLE);
            indexSearchFrame.setVisibility(View.GONE);
            searchMenuItem.setVisible(false);
        } else {
            Log.v(TAG, "Hide Progress");
            progressBar.setVisibility(View.GONE);
            loadingLabel.setVisibility(View.GONE);
            indexSearchFrame.setVisibility(View.VISIBLE);
            searchMenuItem.setVisible(true);

            shouldShowMessageLabel(cm.getContactsCount()<=0, R.string.message_no_contacts);
        }
    }

    /**
     * Search and the index strip exist only on the contacts tab, so leaving it hides them along
     * with the progress views.
     */
    void hideContactList() {
        indexSearchFrame.setVisibility(View.GONE);
        searchMenuItem.setVisible(false);
        progressBar.setVisibility(View.GONE);
        loadingLabel.setVisibility(View.GONE);
    }

    void showDial() {
        messageLabel.setVisibility(View.GONE);
        // The list is only made invisible; its adapter stays set for when `hideDial` shows it
        // again.
        listView.setVisibility(View.INVISIBLE);
        dialView.setVisibility(View.VISIBLE);
        dial.onAppear();
    }

    void hideDial() {
        listView.setVisibility(View.VISIBLE);
        dialView.setVisibility(View.INVISIBLE);
    }

    /**
     * A count of zero or less shows the given string resource; otherwise the label is hidden.
     */
    void shouldShowMessageLabel(boolean shouldShow, int msgResource) {
        if (shouldShow) {
            messageLabel.setText(msgResource);
            messageLabel.setVisibility(View.VISIBLE);
        } else {
            messageLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard on submit. Returning false leaves the search view's default submit
        // handling in place.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // An empty query is ignored, so clearing the text leaves the last results on screen.
        if (!s.isEmpty()) {
            searchAdapter.search(s);
            // Only the first non-empty query swaps in the search adapter and hides the message,
            // index strip and dial. Later queries only refresh the results.
            if (!searching) {
                listView.setAdapter(searchAdapter);
                messageLabel.setVisibility(View.GONE);
                indexSearchFrame.setVisibility(View.GONE);
                hideDial();
                searching = true;
            }
        }
        return false;
    }
}
