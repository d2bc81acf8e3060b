/*
 * Shows a non-cancelable dialog with a title and a list of option strings, then reports the user's
 * choice through IViewingOptionsListener. The constructor only stores the list and the title.
 * onCreate inflates the layout, calls findViews, and then sets the title, the adapter and the
 * listeners, in that order, because each of those steps needs the views that findViews looked up.
 * A tap on a row passes the row's position to the listener and closes the dialog. The close button
 * calls the listener's dismiss callback and closes the dialog. setListener must have been called
 * before the user can tap, because both handlers call the listener directly.
 */
package il.net.sysazo.sharedvod.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import il.net.sysazo.sharedvod.R;

import java.util.List;

public class ViewingOptionsAlertDialog extends AlertDialog {
    private List<String> titles;
    private ListView listView;
    private String titleOfViewingOptions;
    private TextView tvTitleOfViewingOptions;
    private ImageButton ibClose;
    private IViewingOptionsListener listener;

    /**
     * The titles list is the adapter's data, so the row at position i shows titles.get(i).
     */
    public ViewingOptionsAlertDialog(Context context, int themeResId, List<String> titles, String titleOfViewingOptions) {
        super(context, themeResId);
        this.titles = titles;
        this.titleOfViewingOptions = titleOfViewingOptions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With cancelable off, the back key and touches outside the dialog do nothing. The user
        // closes it with a row tap or the close button.
        setCancelable(false);
        setContentView(R.layout.viewing_options_layout);

        findViews();
        setTitleForViewingOptions();
        initAdapter();
        setListeners();
    }

    private void setTitleForViewingOptions() {
        tvTitleOfViewingOptions.setText(titleOfViewingOptions);
    }

    private void initAdapter() {
        // Each row uses viewing_options_textview and shows the String itself. The position the
        // listener later receives is the index into titles.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                R.layout.viewing_options_textview,
                titles);

        listView.setAdapter(adapter);
    }

    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The callback runs before dismiss, so the listener sees the dialog still showing.
                listener.viewingOptionsOnItemClick(position);
                dismiss();
            }
        });

        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing with the button is reported separately from choosing an item, so the
                // listener can tell the two apart.
                listener.viewingOptionsOnDismiss();
                dismiss();
            }
        });
    }

    public void setListener(IViewingOptionsListener listener) {
        this.listener = listener;
    }

    private void findViews() {
        tvTitleOfViewingOptions = (TextView) findViewById(R.id.tv_title_of_viewing_options);
        listView = (ListView) findViewById(R.id.viewing_options_list);
        ibClose = (ImageButton) findViewById(R.id.ib_close);
    }


    /**
     * This callback is implemented by whoever shows the dialog. Exactly one of these two methods
     * fires for each close through the dialog's own controls.
     */
    public interface IViewingOptionsListener {
        void viewingOptionsOnItemClick(int position);

        void viewingOptionsOnDismiss();
    }
}
