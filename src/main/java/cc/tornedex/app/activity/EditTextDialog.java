/*
 * Dialog fragment that shows a single text field with a custom title, hint, initial value, example
 * text and input type, all read from its arguments bundle in onCreate. onCreateDialog builds an
 * alert dialog around the inflated view and wires the confirm and cancel buttons to
 * EditConfirmClick and EditCancelClick, which read editText and call listener. The listener is not
 * kept in the arguments; without setListener the buttons only dismiss the dialog.
 */
package cc.tornedex.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.tornedex.app.R;
import cc.tornedex.app.util.AppUtil;

public class EditTextDialog extends DialogFragment {
    public static String ARG_TITLE = "PARM_TITLE";
    public static String ARG_EDIT_HINT = "PARM_EDIT_HINT";
    public static String ARG_EDIT_VAL = "PARM_EDIT_VAL";
    public static String ARG_EXAMPLE_TEXT = "PARM_EXAMPLE_TEXT";
    /**
     * Argument keys; a caller fills a Bundle with these before showing the fragment, and a missing
     * string value arrives as null.
     */
    public static String ARG_INPUT_TYPE = "PARM_INPUT_TYPE";

    private String title, hint, value, example;
    private int inputType;

    EditText editText;
	EditResultListener listener;
	
	/**
	 * Relies on onCreate having already read the arguments, since the hint, value, input type and
	 * example set here come from those fields.
	 */
	private View createView() {
		// Get the layout inflator
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because it's going in the dialog layout
		View myView = inflater.inflate(R.layout.pop_edit_text, null);
		editText = (EditText) myView.findViewById(R.id.txtEdit);
		editText.setHint(hint);
		editText.setText(value);
		editText.setInputType(inputType);
		TextView txtHint = (TextView) myView.findViewById(R.id.txtHint);
		txtHint.setText(example);
		return myView;
	}
	
	public void setListener(EditResultListener listener) {
		this.listener = listener;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title = getArguments().getString(ARG_TITLE);
        hint = getArguments().getString(ARG_EDIT_HINT);
        value = getArguments().getString(ARG_EDIT_VAL);
        example = getArguments().getString(ARG_EXAMPLE_TEXT);
        // Input type falls back to plain text when the argument is absent.
        inputType = getArguments().getInt(ARG_INPUT_TYPE, InputType.TYPE_CLASS_TEXT);
    }
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCustomTitle(AppUtil.createTitleView(getActivity(), title)); // create a custom title-bar
        builder.setView(createView())
               .setPositiveButton(R.string.dialog_btn_confirm, new EditConfirmClick(this))
               .setNegativeButton(R.string.dialog_btn_cancel, new EditCancelClick(this));      
        // Create the AlertDialog object and return it
        return builder.create();
    }

}
