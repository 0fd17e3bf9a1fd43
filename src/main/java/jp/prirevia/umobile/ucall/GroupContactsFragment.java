/*
 * A list fragment that shows the contacts of one group. The group id and title travel in the
 * arguments bundle set by newInstance. Once the activity exists, the adapter for that id is built.
 * When the options menu is created, the title and an up arrow are put on the host's action bar. A
 * tapped row is handed to CallAlertDialog, and up pops the fragment back stack.
 */
package jp.prirevia.umobile.ucall;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import jp.prirevia.umobile.ucall.contacts.ContactInfo;

/**
 * Lists the members of one group under its title. A tap on a member opens the call dialog, and up
 * returns to the groups.
 */
public class GroupContactsFragment extends ListFragment {
    private static final String ARG_GROUP_ID = "groupId";
    private static final String ARG_TITLE = "title";

    /**
     * Build the fragment through this method, not the constructor. The values live in the
     * arguments bundle, which the framework keeps when the fragment is re-created, so the getters
     * below find them again; with no arguments set, getArguments() is null and onActivityCreated
     * would throw.
     */
    public static GroupContactsFragment newInstance(long groupId, String title) {
        GroupContactsFragment fragment = new GroupContactsFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_GROUP_ID, groupId);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter takes the activity as its context, which is why it is created here, after
        // the activity exists.
        setListAdapter(ContactListAdapter.createAdapter(getActivity(), getArguments().getLong(ARG_GROUP_ID)));
        // Without this call onCreateOptionsMenu below never runs, so neither the title nor the up
        // arrow would be set.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The cast requires an AppCompatActivity host, and a host without a support action bar
        // would throw on the next line.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getArguments().getString(ARG_TITLE));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Returning true stops the activity from handling home as well; if nothing is on the
            // back stack, the pop changes nothing.
            getFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Casts the adapter's item to ContactInfo, so the adapter from createAdapter must hold
        // ContactInfo objects or this throws.
        CallAlertDialog.show(getActivity(), (ContactInfo) getListAdapter().getItem(position));
    }
}
