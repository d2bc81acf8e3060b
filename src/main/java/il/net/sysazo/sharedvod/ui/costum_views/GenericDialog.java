/*
 * A message dialog with a title, a message and one button. The constructor inflates the error
 * dialog layout, fills in the title and message, and wires the button to dismiss the dialog; a
 * touch outside also closes it. The other methods use views found in the constructor, so they work
 * any time after construction.
 */
package il.net.sysazo.sharedvod.ui.costum_views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;

public class GenericDialog extends Dialog {

        private Button dismissBtn;
        private TextView titleTv;
        private TextView massageTv;

    public GenericDialog(Context context, String dialogTitle, String dialogMessage) {
        super(context);

        setContentView(R.layout.error_dialog_layout);

        setCanceledOnTouchOutside(true);

        titleTv = (TextView) findViewById(R.id.error_dialog_title_tv);
        massageTv = (TextView) findViewById(R.id.error_dialog_massage_tv);
        dismissBtn = (Button) findViewById(R.id.error_dialog_btn);

        // The default label depends on the build flavor: "tricom" gets "OK", and every other
        // flavor gets a different fixed label. setButtonText can replace it.
        dismissBtn.setText(NetworkService.FLAVORE_NAME.equals("tricom") ? "OK" : "אוקיי");
        titleTv.setText(dialogTitle);
        massageTv.setText(dialogMessage);

        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GenericDialog.this.dismiss();
            }
        });
    }

    public void setButtonText(String text){
        dismissBtn.setText(text);
    }

    public void hideTitle(){
        titleTv.setVisibility(View.GONE);
    }

    public Button getDismissBtn() {
        return dismissBtn;
    }
}
