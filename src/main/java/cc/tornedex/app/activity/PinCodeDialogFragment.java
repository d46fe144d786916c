/*
 * Dialog fragment that lets the user choose a four-digit PIN with four single-digit pickers.
 * onCreate reads the title, starting PIN and hint from the arguments. onCreateDialog builds the
 * picker view from them and wires PinConfirmClickListener and PinCancelClickListener. Those
 * listeners report the outcome through the callback set with setCallback.
 */
package cc.tornedex.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import cc.tornedex.app.R;
import cc.tornedex.app.util.AppUtil;

public class PinCodeDialogFragment extends DialogFragment {
    public static String ARG_TITLE = "PARM_TITLE";
    public static String ARG_INIT_PIN = "PARM_INIT_PIN";
    public static String ARG_HINT = "PARM_TXT_HINT";

    private String title;
    private String initPin;
    private String hint;
    /**
     * Package-visible so the button listeners can reach it. While it is null, results are dropped.
     */
    ResultCallback callback;

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created. A missing key yields null for that
        // value.
        title = getArguments().getString(ARG_TITLE);
        initPin = getArguments().getString(ARG_INIT_PIN);
        hint = getArguments().getString(ARG_HINT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.pop_pin_number, null);
        TextView txtHint = (TextView) v.findViewById(R.id.txtHint);
        txtHint.setText(hint);

        NumberPicker p0 = (NumberPicker) v.findViewById(R.id.numberPicker1);
        NumberPicker p1 = (NumberPicker) v.findViewById(R.id.numberPicker2);
        NumberPicker p2 = (NumberPicker) v.findViewById(R.id.numberPicker3);
        NumberPicker p3 = (NumberPicker) v.findViewById(R.id.numberPicker4);

        // Each picker spans 0 to 9, so each holds exactly one digit of the PIN.
        p0.setMaxValue(9);
        p0.setMinValue(0);
        p1.setMaxValue(9);
        p1.setMinValue(0);
        p2.setMaxValue(9);
        p2.setMinValue(0);
        p3.setMaxValue(9);
        p3.setMinValue(0);

        // initPin needs at least four characters, each a digit. A shorter string makes substring
        // throw, and a non-digit makes parseInt throw. For example, "0427" sets the pickers to 0,
        // 4, 2 and 7.
        p0.setValue(Integer.parseInt(initPin.substring(0, 1)));
        p1.setValue(Integer.parseInt(initPin.substring(1, 2)));
        p2.setValue(Integer.parseInt(initPin.substring(2, 3)));
        p3.setValue(Integer.parseInt(initPin.substring(3, 4)));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCustomTitle(AppUtil.createTitleView(getActivity(), title));
        builder.setView(v)
                .setPositiveButton(R.string.dialog_btn_confirm, new PinConfirmClickListener(this, p0, p1, p2, p3))
                .setNegativeButton(R.string.dialog_btn_cancel, new PinCancelClickListener(this));
        return builder.create();
    }
}
