/*
 * Shows modal dialogs built from the dialog_save_file layout that ask for a file name and pass it
 * to a listener. Each method inserts an input view into the layout's content container and wires
 * its save and cancel buttons. Save closes the dialog and calls back only when the text is not
 * empty, while cancel closes it with no callback. The audio variant uses a ViewDialogSaveFile
 * bound to a file and releases it whenever the dialog closes.
 */
package com.norvoro.electrodrum.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.views.EditTextSmall;

import java.io.File;

public class DialogFileName {
    public void showDialog(final Context context, String defualtFileName, final DialogFileNameListener listener) {
        final Dialog alertDialog = new Dialog(context, R.style.MyDialog);
        // A null window background leaves only the layout's own drawing visible.
        alertDialog.getWindow().setBackgroundDrawable(null);
        alertDialog.setContentView(R.layout.dialog_save_file);
        // Back presses and outside touches don't close it, so only the two buttons do.
        alertDialog.setCancelable(false);
        final EditTextSmall input = new EditTextSmall(context);

        input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The keyboard shows a Done action and, in landscape, no full-screen extract editor.
        input.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        ((LinearLayout)alertDialog.findViewById(R.id.content)).addView(input);

        alertDialog.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String value = input.getText().toString();

                // TextUtils.isEmpty is true only for null or zero length, so a name made of spaces
                // is accepted. An empty name shows a toast and keeps the dialog open.
                if (!TextUtils.isEmpty(value)) {

                    if (listener != null)
                        listener.onEnterFile(value);

                    alertDialog.dismiss();
                } else {
                    Toast.makeText(context, "Please insert valid file name", Toast.LENGTH_SHORT).show();

                }
            }
        });

        alertDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

    }

    /**
     * Same flow as showDialog, with a ViewDialogSaveFile for the given audio file as the input
     * view.
     */
    public void showDialogAudio(final Context context, String defualtFileName, File audioFile, final DialogFileNameListener listener) {
        final Dialog alertDialog = new Dialog(context, R.style.MyDialog);
        alertDialog.getWindow().setBackgroundDrawable(null);
        alertDialog.setContentView(R.layout.dialog_save_file);
        alertDialog.setCancelable(false);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final ViewDialogSaveFile dialogSaveFile = new ViewDialogSaveFile(context);
        dialogSaveFile.setLayoutParams(params);
        dialogSaveFile.setAudioFile(audioFile);

        ((LinearLayout)alertDialog.findViewById(R.id.content)).addView(dialogSaveFile);

        alertDialog.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String value = dialogSaveFile.getText().toString();

                if (!TextUtils.isEmpty(value)) {
                    // Released before the listener runs; the dismiss listener below calls release
                    // again once the dialog closes.
                    dialogSaveFile.release();
                    if (listener != null)
                        listener.onEnterFile(value);

                    alertDialog.dismiss();
                } else {
                    Toast.makeText(context, "Please insert valid file name", Toast.LENGTH_SHORT).show();
                }
            }
        });

        alertDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        // Covers the cancel path and any other dismissal, so the view is released however the
        // dialog closes.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogSaveFile.release();
            }
        });

        alertDialog.show();
    }

    public interface DialogFileNameListener{

        void onEnterFile(String fileName);
    }

}
