package cc.tornedex.app.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cc.tornedex.app.R;

class CustomCommandClick implements View.OnClickListener {
    final BTCommandTest activity;

    @Override
    public void onClick(View v) {
        // Get the command
        EditText editIn = (EditText) activity.findViewById(R.id.txtEditInput);
        final String command = editIn.getText().toString();
        // A command must be non-empty and of even length, two characters per byte; only a passing
        // command is sent, with -1 as its reply length is not known.
        if(command.length() <= 0 || command.length() % 2 != 0) {
            // Show warning
            Toast.makeText(activity.getApplicationContext(), "Custom command has to be even digits." + command, Toast.LENGTH_SHORT).show();
        } else {
            // Run the command
            activity.runWithProgress("Run custom command...", -1, new CustomCommandTask(this, command));
        }
    }

    CustomCommandClick(BTCommandTest activity) {
        this.activity = activity;
    }
}
