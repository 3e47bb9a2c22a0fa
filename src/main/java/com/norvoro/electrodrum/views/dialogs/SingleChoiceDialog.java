/*
 * Builds and shows a dialog listing modulation choices for one channel or, when the channel is -1,
 * for the master, and maps modulation values to list positions and back. getModulationDialog wires
 * the list, its adapter and a close button. While the dialog is shown, a context that implements
 * MidiControllerLearnListener is put into MIDI learn mode, and detaching the dialog turns learn
 * mode off again. Incoming controller numbers go to the last list entry. The list, adapter and
 * entries are kept in fields so the MIDI callback can refresh them later.
 */
package com.norvoro.electrodrum.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.midi.MidiController;
import com.norvoro.electrodrum.midi.MidiController.MidiControllerLearnListener;

import java.util.ArrayList;

public class SingleChoiceDialog {

    private ListViewScroll listView;
    /**
     * Entries in list order; the MIDI callback only ever talks to the last one.
     */
    private ArrayList<ModHolder> mMods;
    private ModAdapter modAdapter;
    /**
     * -1 stands for the master, as the label rewrite in getMods and the branches in getIndex and
     * getSelected show.
     */
    private int mChannel;
    private int mSelectedMod;

    public int getSelectedMod() {
        return mSelectedMod;
    }

    public Dialog getModulationDialog(final Context context, String[] modsLabels,
                                      int channel, int fxType, int fxParam, int selectedMod) {

        SynthAppJni.get().log();
        final CustomDialog dialog = new CustomDialog(context, R.style.MyDialog);
        dialog.getWindow().setBackgroundDrawable(null);
        mChannel = channel;
        dialog.setContentView(R.layout.dialog_single_choise);
        listView = (ListViewScroll) dialog.findViewById(R.id.list_view);

        // Clearing learn mode here covers every way the dialog can go away, not only the close
        // button.
        dialog.setOnDetachedFromWindowListener(
                new CustomDialog.CustomDialogOnDetachListener() {
                    @Override
                    public void onDetachedFromWindow() {
                        if (context instanceof MidiControllerLearnListener) {
                            ((MidiControllerLearnListener) context).setStateLearn(false);
                        }
                    }
                });
        initMidi(context);

        mMods = getMods(modsLabels, channel, fxType, fxParam);
        // Selecting a row only triggers a redraw from this class.
        modAdapter = new ModAdapter(context, mMods, new ModAdapter.OnItemSelectedListener() {
            @Override
            public void onSelect(int position) {
                modAdapter.notifyDataSetChanged();
            }
        }, listView);

        listView.setAdapter(modAdapter);

        this.mSelectedMod = selectedMod;
        modAdapter.notifyDataSetChanged();

        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setLayout(
                (int) context.getResources().getDimension(R.dimen.dim400),
                WindowManager.LayoutParams.WRAP_CONTENT);

        return dialog;
    }

    private void initMidi(final Context context) {
        // MIDI learn needs API level 23 (Android M) or newer, so older devices get no toast, no
        // learn mode and no listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (context instanceof MidiControllerLearnListener) {
            MidiControllerLearnListener midi = (MidiControllerLearnListener) context;
            if (midi.isMidiPluggedIn()) {
                Toast.makeText(context, "Change MIDI controller value for set", Toast.LENGTH_LONG).show();
            }

            midi.setStateLearn(true);

            midi.setMidiControllerListener(new MidiController.MidiControllerListener() {
                @Override public void onData(int[] midiParams) {
                    // The third element of the MIDI message is used as the controller number.
                    int cc = midiParams[2];
                    // Only the last entry receives MIDI input, with range 0 to 1. When it accepts
                    // the value, the redraw and the scroll to that entry are posted so they run on
                    // the list view's UI thread.
                    if (mMods.get(mMods.size() - 1).onSelectMidi(cc, 0d, 1d)) {
                        listView.post(new Runnable() {
                            @Override public void run() {
                                modAdapter.notifyDataSetChanged();
                                listView.setSelection(mMods.size() - 1);
                            }
                        });
                    }
                }
            });
        }
    }

    private ArrayList<ModHolder> getMods(String[] modsLabels, int channel, int fxType, int fxParam) {
        ArrayList<ModHolder> mods = new ArrayList<>();
        for (int i = 0; i < modsLabels.length; i++) {
            // For the master, labels 1 to 4 are dropped, so with 8 labels only 0, 5, 6 and 7 are
            // kept.
            if (channel == -1 && i >= 1 && i <= 4) {
                // only ch
                continue;
            }
            String label = modsLabels[i];
            if (channel == -1 && (i == 5 || i == 6)) {
                // only master
                label = label.replace("per ch.", "master");
            }

            // Each holder gets i - 1 as its modulation index, so label 0 carries -1. Only the
            // final label is flagged as last.
            mods.add(new ModHolder(channel, fxType, fxParam, label, i - 1, i == modsLabels.length - 1));
        }
        return mods;
    }

    /**
     * Turns a modulation value into a list index. For the master, -1 gives 0 and any other v gives
     * v - 4, so 6 gives 2. For a channel, v gives v + 1, so -1 gives 0.
     */
    int getIndex(int selectedMod) {
        if (mChannel == -1) {
            if (selectedMod != -1) {
                return selectedMod - 4;
            } else {
                return 0;
            }
        } else {
            return selectedMod + 1;
        }
    }

    /**
     * Goes the other way. For the master, 0 gives -1 and any other i gives i + 4, so 2 gives 6.
     * For a channel, i gives i - 1.
     */
    int getSelected(int i) {
        if (mChannel == -1) {
            if (i != 0) {
                return i + 4;
            } else {
                return -1;
            }
        } else {
            return i - 1;
        }
    }

}
