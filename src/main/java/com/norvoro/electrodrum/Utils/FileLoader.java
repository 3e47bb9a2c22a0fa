/*
 * Ensures 128 .wav files, in eight groups of 16, exist under App.PATH_BANKS and passes each file's
 * path, byte size and slot index 0 to 15 to SynthAppJni.get().openFile. Each loader walks its 16
 * blocks in turn: build the path, call FileUtil.LoadFileRaw if the file is missing, bump the
 * shared progress counter, and then either report progress / mTotal or call openFile, depending on
 * mListener. loadAll sets mTotal, resets progress and installs a listener, runs all eight loaders,
 * then calls onComplete and clears the listener. openCustomFiles opens caller-given paths in array
 * order and stops at the first empty or missing one.
 */
package com.norvoro.electrodrum.Utils;

import android.content.Context;
import android.text.TextUtils;

import com.norvoro.electrodrum.App;
import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;

import java.io.File;
import java.io.IOException;

/**
 * All state sits in plain instance fields shared by every method: progress and mTotal for the
 * reported fraction, and mListener to choose between reporting and opening. One instance can
 * therefore run loadAll as a check-and-report pass and later call single loaders to open one group
 * of 16 files into slots 0 to 15. The loaders and loadAll throw IOException out of their blocks,
 * and none of them catches it.
 */
public class FileLoader
{
    /**
     * Denominator of every progress fraction. It is 0 until loadAll sets it to 128, and nothing
     * else changes it. The division progress / mTotal runs only while mListener is non-null, and
     * only loadAll sets mListener, after assigning mTotal, so this class never divides by the
     * initial 0.
     */
    private float mTotal;
    /**
     * Because this is final and false, each `!path.exists() || NEW_FILES` test reduces to the
     * existence check, and a file already in the bank directory is reused without calling
     * FileUtil.LoadFileRaw. If it were true, every block would call FileUtil.LoadFileRaw on every
     * run, whether or not the file exists.
     */
    private final boolean NEW_FILES = false;
    // While set, the loaders only copy the files and report progress; otherwise they open them in the engine
    private ProgressChangeListener mListener;

    /**
     * Both callbacks are invoked directly from loadAll and from the loader blocks, on the thread
     * that called loadAll, between file steps. A slow callback therefore delays the next file, and
     * an exception thrown by a callback leaves loadAll with the remaining files unhandled.
     */
    public interface ProgressChangeListener
    {
        /**
         * Receives progress / mTotal once per file. During loadAll that is 128 calls, rising from
         * 1/128 = 0.0078125 in steps of 0.0078125 up to 1.0. Each n/128 is exact in float because
         * 128 is a power of two.
         */
        void onProgressChange(float prog);
        /**
         * Called once by loadAll after the 128th onProgressChange, and only when no loader threw.
         * The listener gets no call that reports a failed run.
         */
        void onComplete();
    }


    /**
     * Hands each path to openFile with its array position as the slot index, so paths[2] goes to
     * slot 2. It ignores mListener and never changes progress. An empty array returns true with no
     * calls, and a null array throws NullPointerException at paths.length. A false result means
     * some entry was null, empty or missing, but the entries before it have already been handed to
     * openFile.
     */
    public boolean openCustomFiles(String[] paths)
    {
        for (int i = 0; i < paths.length; i++)
        {
            // TextUtils.isEmpty is true for null as well as "", so a null element returns false
            // here instead of reaching new File, which throws on a null pathname.
            if (TextUtils.isEmpty(paths[i]))
                return false;

            // A relative path here resolves against the process working directory, not against
            // App.PATH_BANKS as the loaders' paths do.
            File path = new File(paths[i]);
            // exists() is also true for a directory, so only absent paths are rejected. Checking
            // stops at the first one, and later entries are left unopened.
            if (!path.exists())
                return false;

            // path.length() is the current size in bytes, as a long. The index i ties slot numbers
            // to array order, so reordering the array reorders the slots.
            SynthAppJni.get().openFile(path.getPath(), path.length(), i);
        }
        // Reached only after every entry passed both checks, which includes the empty-array case.
        return true;
    }

    /**
     * Runs the loaders in the order 5, 2, 3, 4, 1, 6, 7, 8, and the progress bands follow that
     * order: group 5 reports counts 1 to 16 of 128, and group 1 reports 65 to 80. Because the
     * listener is set throughout, no block calls openFile, so this pass only makes sure the files
     * exist and reports progress. listener must be non-null: with null, the blocks would take the
     * openFile branch and mListener.onComplete() would throw NullPointerException.
     */
    public void loadAll(Context context, ProgressChangeListener listener) throws IOException
    {
        // 8 loaders times 16 files. progress starts again from 0, so each call ends at 1.0, also
        // after earlier loader calls on this instance.
        mTotal = 128.0f;
        progress = 0;
        // From here until the listener is cleared, every block takes the reporting branch. No
        // loader calls openFile during loadAll, not even for files that were just copied.
        mListener = listener;

        // Group 5 runs first and produces the first 16 callbacks, 0.0078125 through 16/128 =
        // 0.125.
        loadBeatFromRaw5(context);
        // Group 2 follows with counts 17 to 32, reporting 0.1328125 through 0.25.
        loadBeatFromRaw2(context);
        loadBeatFromRaw3(context);
        loadBeatFromRaw4(context);
        // Group 1 runs fifth, not first: its files report 65/128 = 0.5078125 through 80/128 =
        // 0.625.
        loadBeatFromRaw1(context);
        loadBeatFromRaw6(context);
        loadBeatFromRaw7(context);
        // Group 8 is last, so its 16th file takes progress to 128 and reports 1.0 just before
        // onComplete.
        loadBeatFromRaw8(context);

        // Reached only when all eight loaders returned. An IOException from any block leaves the
        // method first, so onComplete is not called and mListener still holds the listener, which
        // keeps later direct loader calls in the reporting branch.
        mListener.onComplete();
        // Clearing the field sends later direct loader calls down the openFile branch. mTotal
        // stays 128 and is only read again during a later loadAll run, which sets it anew.
        mListener = null;
    }

    /**
     * Handles the 16 files from a_string_guitar.wav to p_dual_osc2.wav. The slot index is the
     * block's position: 0 for a_string_guitar.wav through 15 for p_dual_osc2.wav. Each block
     * builds its path under getMyFilesDir(), calls FileUtil.LoadFileRaw when the file is absent,
     * adds one to progress, and then reports or opens. Under loadAll this group runs fifth and
     * covers counts 65 to 80.
     */
    public void loadBeatFromRaw1(Context context) throws IOException
    {
        // One File variable serves all 16 blocks. Each block assigns it before any use, so no
        // value carries from one block into the next.
        File path;

        {
            // The name is joined with "/" onto App.PATH_BANKS. The same string is rebuilt after
            // the copy, so both occurrences must change together when a file is renamed.
            path = new File(getMyFilesDir() + "/" + "a_string_guitar.wav");
            // If FileUtil.LoadFileRaw returns without throwing but leaves no file, exists() stays
            // false, and the next call of this loader tries the copy again.
            if (!path.exists() || NEW_FILES)
            {
                // An IOException here leaves the method before this file is counted. progress
                // stops at the number of files already handled, and the remaining blocks are
                // skipped.
                FileUtil.LoadFileRaw(R.raw.a_string_guitar, context, path.getPath());
                // A new File for the same path, so openFile below gets this path and the size of
                // whatever the copy wrote. If the file is still absent, length() returns 0L and
                // openFile receives 0 as the size.
                path = new File(getMyFilesDir() + "/" + "a_string_guitar.wav");
            }

            // Counted whether the file was copied or found, so progress counts files handled, not
            // files copied. Under loadAll this is count 65, 65/128 = 0.5078125.
            progress++;
            // With a listener, only the fraction is reported. Without one, openFile receives slot
            // 0 and no progress is reported, although progress still grew by one above.
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 0);
        }


        {
            // Adding a block to any group would also require raising the 128 in loadAll; otherwise
            // the last fraction would pass 1.0, for example 129/128.
            path = new File(getMyFilesDir() + "/" + "b_fm_koto.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.b_fm_koto, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "b_fm_koto.wav");
            }

            // b_fm_koto.wav is slot 1. Under loadAll it reports 66/128 = 0.515625.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 1);
        }


        {
            path = new File(getMyFilesDir() + "/" + "c_fm_sitar.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c_fm_sitar, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c_fm_sitar.wav");
            }

            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 2);
        }


        {
            path = new File(getMyFilesDir() + "/" + "d_kototar.wav");

            // d_kototar.wav is slot 3, count 68 = 0.53125 under loadAll.
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.d_kototar, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "d_kototar.wav");
            }

            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 3);
        } {
            path = new File(getMyFilesDir() + "/" + "e_pluck.wav");

            if (!path.exists() || NEW_FILES)
            {
                // The target is path.getPath(), the same string built just above, so the copy
                // lands exactly where the existence test looked.
                FileUtil.LoadFileRaw(R.raw.e_pluck, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "e_pluck.wav");
            }

            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 4);
        }


        {
            path = new File(getMyFilesDir() + "/" + "f_simple.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.f_simple, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "f_simple.wav");
            }
            // f_simple.wav is count 70 under loadAll, 70/128 = 0.546875. Without a listener it
            // goes to slot 5.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 5);
        }


        {
            // A zero-length file at this path still passes exists(), so it is reused instead of
            // copied, and openFile would receive size 0.
            path = new File(getMyFilesDir() + "/" + "g_guitar.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.g_guitar, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "g_guitar.wav");
            }
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 6);
        }


        {
            path = new File(getMyFilesDir() + "/" + "h_bells1.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.h_bells1, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "h_bells1.wav");
            }
            // h_bells1.wav is slot 7, count 72, 72/128 = 0.5625.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 7);
        }


        {
            path = new File(getMyFilesDir() + "/" + "i_bells2.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.i_bells2, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "i_bells2.wav");
            }
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 8);
        }


        {
            path = new File(getMyFilesDir() + "/" + "j_bells3.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.j_bells3, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "j_bells3.wav");
            }
            // j_bells3.wav is slot 9. Under loadAll this is count 74, 74/128 = 0.578125.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 9);
        } {
            path = new File(getMyFilesDir() + "/" + "k_bells4.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.k_bells4, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "k_bells4.wav");
            }
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 10);
        } {
            path = new File(getMyFilesDir() + "/" + "l_bells5.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.l_bells5, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "l_bells5.wav");
            }
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 11);
        } {
            path = new File(getMyFilesDir() + "/" + "m_bells6.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.m_bells6, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "m_bells6.wav");
            }
            // m_bells6.wav is slot 12, count 77 under loadAll, 77/128 = 0.6015625.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 12);
        } {
            path = new File(getMyFilesDir() + "/" + "n_bells7.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.n_bells7, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "n_bells7.wav");
            }
            progress++;

            // The branch is chosen per block by reading mListener each time. Nothing inside a
            // loader changes the field, so all 16 blocks of one call take the same branch.
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 13);
        } {
            path = new File(getMyFilesDir() + "/" + "o_dual_osc1.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.o_dual_osc1, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "o_dual_osc1.wav");
            }
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 14);
        } {
            path = new File(getMyFilesDir() + "/" + "p_dual_osc2.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.p_dual_osc2, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "p_dual_osc2.wav");
            }
            // Last block of the group: count 80, 80/128 = 0.625 under loadAll. Called directly
            // after a completed loadAll, this loader has taken progress from 128 to 144 by this
            // point, with no callback.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 15);
        }


    }


    /**
     * Same block steps for b1.wav to b16.wav, with the slot index one below the number in the
     * name, so b1.wav goes to slot 0 and b16.wav to slot 15. Runs second under loadAll and covers
     * counts 17 to 32. Called alone with no listener set, it opens all 16 files and raises
     * progress by 16 with no callback.
     */
    public void loadBeatFromRaw2(Context context) throws IOException
    {
        File path;

        {
            // b1.wav is a different file from a1.wav or c1.wav. Only the exact name string decides
            // which file is tested and opened.
            path = new File(getMyFilesDir() + "/" + "b1.wav");
            if (!path.exists() || NEW_FILES)
            {
                // If copying b1.wav throws, loadAll ends before onComplete, and the listener's
                // last value stays 16/128 = 0.125 from group 5.
                FileUtil.LoadFileRaw(R.raw.b1, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "b1.wav");
            }

            // Count 17 under loadAll, reported as 17/128 = 0.1328125, the first value of this
            // group's band.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 0);
        }


        {
            path = new File(getMyFilesDir() + "/" + "b2.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.b2, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "b2.wav");
            }

            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 1);
        }


        {
            path = new File(getMyFilesDir() + "/" + "b3.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.b3, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "b3.wav");
            }

            // b3.wav is count 19, 19/128 = 0.1484375.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 2);
        }


        {
            path = new File(getMyFilesDir() + "/" + "b4.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.b4, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "b4.wav");
            }

            progress++;

            // Without a listener this call opens b4.wav at slot 3. A direct call of
            // loadBeatFromRaw1 passes the same 3 for d_kototar.wav, because every loader numbers
            // its slots from 0.
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 3);
        } {
            path = new File(getMyFilesDir() + "/" + "b5.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.b5, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "b5.wav");
            }

            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 4);
        }


        {
            path = new File(getMyFilesDir() + "/" + "b6.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.b6, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "b6.wav");
            }
            // b6.wav is slot 5, count 22, 22/128 = 0.171875.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 5);
        }


        {
            path = new File(getMyFilesDir() + "/" + "b7.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.b7, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "b7.wav");
            }

            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 6);
        }


        {
            // b8.wav is slot 7, count 24, 24/128 = 0.1875.
            path = new File(getMyFilesDir() + "/" + "b8.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.b8, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "b8.wav");
            }
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 7);
        } {
            path = new File(getMyFilesDir() + "/" + "b9.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.b9, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "b9.wav");
            }

            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 8);
        } {
            path = new File(getMyFilesDir() + "/" + "b10.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.b10, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "b10.wav");
            }
            // b10.wav sits at slot 9, not 10, since in this group the slot is one below the name's
            // number. Its count is 26 = 0.203125.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 9);
        } {
            path = new File(getMyFilesDir() + "/" + "b11.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.b11, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "b11.wav");
            }

            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 10);
        } {
            path = new File(getMyFilesDir() + "/" + "b12.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.b12, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "b12.wav");
            }
            progress++;
            // b12.wav is slot 11, count 28 = 0.21875 under loadAll. A direct call right after
            // loadAll instead takes progress from 139 to 140 here.
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 11);
        } {
            path = new File(getMyFilesDir() + "/" + "b13.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.b13, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "b13.wav");
            }

            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 12);
        } {
            path = new File(getMyFilesDir() + "/" + "b14.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.b14, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "b14.wav");
            }
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 13);
        } {   path = new File(getMyFilesDir() + "/" + "b15.wav");
            // This test belongs to the b15.wav block, whose path assignment shares a line with the
            // previous closing brace. It is slot 14, count 31 = 0.2421875 under loadAll.
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.b15, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "b15.wav");
            }

            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 14);
        } {
            path = new File(getMyFilesDir() + "/" + "b16.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.b16, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "b16.wav");
            }
            // b16.wav closes the group at count 32, exactly 0.25. The next callback comes from
            // group 3, at 33/128.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 15);
        }
    }


    /**
     * Same block steps for the single-letter files a.wav to p.wav, with slots 0 to 15 in letter
     * order, so a.wav is slot 0 and p.wav is slot 15. Runs third under loadAll, covering counts 33
     * to 48 and ending at 48/128 = 0.375.
     */
    public void loadBeatFromRaw3(Context context) throws IOException
    {
        File path;

        {
            // a.wav is not a1.wav from group 5. Each name is its own file in the bank directory,
            // so copying one never replaces the other.
            path = new File(getMyFilesDir() + "/" + "a.wav");

            if (!path.exists() || NEW_FILES)
            {
                // The copy uses path.getPath() as its target. That path string is the only link
                // between this copy, the exists test and the openFile call.
                FileUtil.LoadFileRaw(R.raw.a, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "a.wav");
            }

            // Count 33 under loadAll, 33/128 = 0.2578125.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 0);
        }


        {
            path = new File(getMyFilesDir() + "/" + "b.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.b, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "b.wav");
            }

            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 1);
        }


        {
            path = new File(getMyFilesDir() + "/" + "c.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c.wav");
            }

            progress++;

            // c.wav is count 35 = 0.2734375 under loadAll. With no listener this opens c.wav at
            // slot 2 and reports nothing, though on a first direct call progress still rises to 3.
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 2);
        }


        {
            path = new File(getMyFilesDir() + "/" + "d.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.d, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "d.wav");
            }

            // d.wav is slot 3, count 36, 36/128 = 0.28125.
            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 3);
        } {
            path = new File(getMyFilesDir() + "/" + "e.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.e, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "e.wav");
            }

            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 4);
        } {
            path = new File(getMyFilesDir() + "/" + "f.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.f, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "f.wav");
            }
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 5);
        } {
            path = new File(getMyFilesDir() + "/" + "g.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.g, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "g.wav");
            }

            // g.wav is slot 6, count 39, 39/128 = 0.3046875.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 6);
        } {
            path = new File(getMyFilesDir() + "/" + "h.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.h, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "h.wav");
            }
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 7);
        } {
            path = new File(getMyFilesDir() + "/" + "i.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.i, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "i.wav");
            }

            // i.wav is slot 8, count 41, 41/128 = 0.3203125.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 8);
        } {
            path = new File(getMyFilesDir() + "/" + "j.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.j, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "j.wav");
            }
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 9);
        } {
            // k.wav is slot 10, count 43, 43/128 = 0.3359375.
            path = new File(getMyFilesDir() + "/" + "k.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.k, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "k.wav");
            }
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 10);
        } {
            path = new File(getMyFilesDir() + "/" + "l.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.l, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "l.wav");
            }
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 11);
        } {
            path = new File(getMyFilesDir() + "/" + "m.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.m, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "m.wav");
            }
            // m.wav is slot 12, count 45, 45/128 = 0.3515625.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 12);
        } {
            path = new File(getMyFilesDir() + "/" + "n.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.n, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "n.wav");
            }

            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 13);
        } {
            path = new File(getMyFilesDir() + "/" + "o.wav");
            // o.wav is slot 14, count 47 = 0.3671875.
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.o, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "o.wav");
            }
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 14);
        } {
            path = new File(getMyFilesDir() + "/" + "p.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.p, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "p.wav");
            }
            // p.wav ends the group at count 48, 0.375 under loadAll. Direct calls give it slot 15.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 15);
        }


    }


    /**
     * Same block steps for c1.wav to c16.wav, with the slot one below the name's number: c1.wav at
     * 0 and c16.wav at 15. Runs fourth under loadAll, covering counts 49 to 64, so its last file
     * reports exactly 0.5, the midpoint of the run.
     */
    public void loadBeatFromRaw4(Context context) throws IOException
    {
        File path;

        {
            // c1.wav, c.wav from group 3 and c_cello.wav from group 8 are three separate files.
            // Each exists check looks only at its own name.
            path = new File(getMyFilesDir() + "/" + "c1.wav");

            if (!path.exists() || NEW_FILES)
            {
                // If this first copy throws, group 4 contributes nothing, and the listener's last
                // value stays 48/128 = 0.375 from group 3.
                FileUtil.LoadFileRaw(R.raw.c1, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c1.wav");
            }

            // Count 49 under loadAll, 49/128 = 0.3828125.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 0);
        }


        {
            path = new File(getMyFilesDir() + "/" + "c2.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c2, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c2.wav");
            }

            progress++;

            // Without a listener, c2.wav goes to slot 1 with the size from path.length(), the byte
            // count read now from the file system. Under loadAll it is count 50.
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 1);
        }


        {
            path = new File(getMyFilesDir() + "/" + "c3.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c3, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c3.wav");
            }

            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 2);
        }


        {
            path = new File(getMyFilesDir() + "/" + "c4.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c4, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c4.wav");
            }

            // c4.wav is slot 3, count 52, 52/128 = 0.40625.
            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 3);
        } {
            path = new File(getMyFilesDir() + "/" + "c5.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c5, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c5.wav");
            }

            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 4);
        } {
            path = new File(getMyFilesDir() + "/" + "c6.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c6, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c6.wav");
            }
            // c6.wav is slot 5, count 54, 54/128 = 0.421875.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 5);
        } {
            path = new File(getMyFilesDir() + "/" + "c7.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c7, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c7.wav");
            }

            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 6);
        } {
            path = new File(getMyFilesDir() + "/" + "c8.wav");

            if (!path.exists() || NEW_FILES)
            {
                // c8.wav is slot 7, count 56 = 0.4375.
                FileUtil.LoadFileRaw(R.raw.c8, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c8.wav");
            }
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 7);
        } {
            path = new File(getMyFilesDir() + "/" + "c9.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c9, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c9.wav");
            }

            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 8);
        } {
            path = new File(getMyFilesDir() + "/" + "c10.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c10, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c10.wav");
            }

            // c10.wav is slot 9, count 58, 58/128 = 0.453125.
            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 9);
        } {
            path = new File(getMyFilesDir() + "/" + "c11.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c11, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c11.wav");
            }

            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 10);
        } {
            path = new File(getMyFilesDir() + "/" + "c12.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c12, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c12.wav");
            }
            progress++;
            // c12.wav is slot 11, count 60 = 0.46875.
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 11);
        } {
            path = new File(getMyFilesDir() + "/" + "c13.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c13, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c13.wav");
            }
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 12);
        } {
            path = new File(getMyFilesDir() + "/" + "c14.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c14, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c14.wav");
            }
            // c14.wav is slot 13, count 62, 62/128 = 0.484375.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 13);
        } {
            path = new File(getMyFilesDir() + "/" + "c15.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c15, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c15.wav");
            }
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 14);
        } {
            path = new File(getMyFilesDir() + "/" + "c16.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c16, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c16.wav");
            }
            // c16.wav is count 64, exactly 0.5.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 15);
        }


    }


    /**
     * Same block steps for a1.wav to a16.wav, with a1.wav at slot 0 and a16.wav at 15. Although
     * numbered 5, this loader runs first under loadAll, so its blocks produce the first 16
     * callbacks, 1/128 through 16/128 = 0.125.
     */
    public void loadBeatFromRaw5(Context context) throws IOException
    {
        File path;

        {
            path = new File(getMyFilesDir() + "/" + "a1.wav");

            // When none of the files exist yet, all 16 tests in this loader call
            // FileUtil.LoadFileRaw. Once they exist, a later run makes no copies and only counts.
            if (!path.exists() || NEW_FILES)
            {
                // If this very first copy of a loadAll run throws, no callback has been made yet
                // and onComplete never comes, so the listener receives nothing at all.
                FileUtil.LoadFileRaw(R.raw.a1, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "a1.wav");
            }

            // Count 1 under loadAll, the first callback, 1/128 = 0.0078125.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 0);
        }


        {
            path = new File(getMyFilesDir() + "/" + "a2.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.a2, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "a2.wav");
            }

            progress++;

            // a2.wav is count 2 under loadAll, 2/128 = 0.015625. Called alone on a new instance
            // with no listener, this loader opens a1.wav to a16.wav into slots 0 to 15 and leaves
            // progress at 16.
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 1);
        }


        {
            path = new File(getMyFilesDir() + "/" + "a3.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.a3, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "a3.wav");
            }

            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 2);
        }


        {
            path = new File(getMyFilesDir() + "/" + "a4.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.a4, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "a4.wav");
            }

            // a4.wav is slot 3, count 4, 4/128 = 0.03125.
            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 3);
        } {
            path = new File(getMyFilesDir() + "/" + "a5.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.a5, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "a5.wav");
            }

            // a5.wav is slot 4, count 5, 5/128 = 0.0390625.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 4);
        } {
            path = new File(getMyFilesDir() + "/" + "a6.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.a6, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "a6.wav");
            }
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 5);
        } {
            path = new File(getMyFilesDir() + "/" + "a7.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.a7, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "a7.wav");
            }

            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 6);
        } {
            path = new File(getMyFilesDir() + "/" + "a8.wav");

            // a8.wav is slot 7, count 8, exactly 1/16 = 0.0625.
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.a8, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "a8.wav");
            }
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 7);
        } {
            path = new File(getMyFilesDir() + "/" + "a9.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.a9, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "a9.wav");
            }

            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 8);
        } {
            path = new File(getMyFilesDir() + "/" + "a10.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.a10, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "a10.wav");
            }

            // a10.wav is slot 9, count 10, 10/128 = 0.078125.
            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 9);
        } {
            path = new File(getMyFilesDir() + "/" + "a11.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.a11, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "a11.wav");
            }

            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 10);
        } {
            path = new File(getMyFilesDir() + "/" + "a12.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.a12, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "a12.wav");
            }
            progress++;
            // a12.wav is slot 11, count 12 = 0.09375.
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 11);
        } {
            path = new File(getMyFilesDir() + "/" + "a13.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.a13, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "a13.wav");
            }

            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 12);
        } {
            path = new File(getMyFilesDir() + "/" + "a14.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.a14, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "a14.wav");
            }
            // a14.wav is slot 13, count 14, 14/128 = 0.109375.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 13);
        } {
            path = new File(getMyFilesDir() + "/" + "a15.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.a15, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "a15.wav");
            }
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 14);
        } {
            path = new File(getMyFilesDir() + "/" + "a16.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.a16, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "a16.wav");
            }
            // a16.wav ends the first band at count 16, 0.125. The next callback is b1.wav at
            // 17/128.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 15);
        }


    }

    /**
     * Same block steps for drum1.wav to drum16.wav, with the slot one below the name's number.
     * Runs sixth under loadAll, covering counts 81 to 96 and ending at 96/128 = 0.75.
     */
    public void loadBeatFromRaw6(Context context) throws IOException
    {
        File path;

        {
            // drum1.wav is not drum1_1.wav from group 7. The two name patterns never collide, so
            // each group checks and copies its own files.
            path = new File(getMyFilesDir() + "/" + "drum1.wav");

            if (!path.exists() || NEW_FILES)
            {
                // An IOException here stops loadAll with the listener's last value at 80/128 =
                // 0.625, from group 1.
                FileUtil.LoadFileRaw(R.raw.drum1, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum1.wav");
            }

            // Count 81 under loadAll, 81/128 = 0.6328125.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 0);
        }


        {
            path = new File(getMyFilesDir() + "/" + "drum2.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum2, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum2.wav");
            }

            progress++;

            // drum2.wav is count 82 = 0.640625. Without a listener it opens at slot 1.
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 1);
        }


        {
            path = new File(getMyFilesDir() + "/" + "drum3.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum3, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum3.wav");
            }

            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 2);
        }


        {
            path = new File(getMyFilesDir() + "/" + "drum4.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum4, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum4.wav");
            }

            // drum4.wav is slot 3, count 84, 84/128 = 0.65625.
            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 3);
        } {
            path = new File(getMyFilesDir() + "/" + "drum5.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum5, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum5.wav");
            }

            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 4);
        } {
            path = new File(getMyFilesDir() + "/" + "drum6.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum6, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum6.wav");
            }
            // drum6.wav is slot 5, count 86, 86/128 = 0.671875.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 5);
        } {
            path = new File(getMyFilesDir() + "/" + "drum7.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum7, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum7.wav");
            }

            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 6);
        } {
            path = new File(getMyFilesDir() + "/" + "drum8.wav");

            if (!path.exists() || NEW_FILES)
            {
                // drum8.wav is slot 7, count 88 = 0.6875.
                FileUtil.LoadFileRaw(R.raw.drum8, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum8.wav");
            }
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 7);
        } {
            path = new File(getMyFilesDir() + "/" + "drum9.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum9, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum9.wav");
            }

            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 8);
        } {
            path = new File(getMyFilesDir() + "/" + "drum10.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum10, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum10.wav");
            }

            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 9);
        } {
            path = new File(getMyFilesDir() + "/" + "drum11.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum11, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum11.wav");
            }

            // drum11.wav is slot 10, count 91, 91/128 = 0.7109375.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 10);
        } {
            path = new File(getMyFilesDir() + "/" + "drum12.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum12, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum12.wav");
            }
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 11);
        } {
            path = new File(getMyFilesDir() + "/" + "drum13.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum13, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum13.wav");
            }

            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 12);
        } {
            path = new File(getMyFilesDir() + "/" + "drum14.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum14, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum14.wav");
            }
            progress++;
            // drum14.wav is slot 13, count 94 = 0.734375.
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 13);
        } {
            path = new File(getMyFilesDir() + "/" + "drum15.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum15, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum15.wav");
            }
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 14);
        } {
            path = new File(getMyFilesDir() + "/" + "drum16.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum16, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum16.wav");
            }
            // drum16.wav is count 96, 0.75 under loadAll.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 15);
        }


    }

    /**
     * Same block steps for drum1_1.wav to drum1_16.wav. The slot is the number after the
     * underscore minus one, so drum1_1.wav is slot 0 and drum1_16.wav is slot 15. Runs seventh
     * under loadAll, covering counts 97 to 112.
     */
    public void loadBeatFromRaw7(Context context) throws IOException
    {
        File path;

        {
            path = new File(getMyFilesDir() + "/" + "drum1_1.wav");

            if (!path.exists() || NEW_FILES)
            {
                // An IOException on this first copy leaves the listener's last value at 96/128 =
                // 0.75, from group 6.
                FileUtil.LoadFileRaw(R.raw.drum1_1, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum1_1.wav");
            }

            // Count 97 under loadAll, 97/128 = 0.7578125.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 0);
        }


        {
            path = new File(getMyFilesDir() + "/" + "drum1_2.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum1_2, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum1_2.wav");
            }

            progress++;

            // drum1_2.wav is count 98 = 0.765625. With no listener it goes to slot 1, the same
            // index group 6 gives drum2.wav.
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 1);
        }


        {
            path = new File(getMyFilesDir() + "/" + "drum1_3.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum1_3, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum1_3.wav");
            }

            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 2);
        }


        {
            path = new File(getMyFilesDir() + "/" + "drum1_4.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum1_4, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum1_4.wav");
            }

            // drum1_4.wav is slot 3, count 100, 100/128 = 0.78125.
            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 3);
        } {
            path = new File(getMyFilesDir() + "/" + "drum1_5.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum1_5, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum1_5.wav");
            }

            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 4);
        } {
            path = new File(getMyFilesDir() + "/" + "drum1_6.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum1_6, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum1_6.wav");
            }
            // drum1_6.wav is slot 5, count 102, 102/128 = 0.796875.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 5);
        } {
            path = new File(getMyFilesDir() + "/" + "drum1_7.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum1_7, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum1_7.wav");
            }

            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 6);
        } {
            // drum1_8.wav is slot 7, count 104 = 0.8125.
            path = new File(getMyFilesDir() + "/" + "drum1_8.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum1_8, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum1_8.wav");
            }
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 7);
        } {
            path = new File(getMyFilesDir() + "/" + "drum1_9.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum1_9, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum1_9.wav");
            }

            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 8);
        } {
            path = new File(getMyFilesDir() + "/" + "drum1_10.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum1_10, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum1_10.wav");
            }

            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 9);
        } {
            path = new File(getMyFilesDir() + "/" + "drum1_11.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum1_11, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum1_11.wav");
            }

            // drum1_11.wav is slot 10, count 107, 107/128 = 0.8359375.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 10);
        } {
            path = new File(getMyFilesDir() + "/" + "drum1_12.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum1_12, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum1_12.wav");
            }
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 11);
        } {
            path = new File(getMyFilesDir() + "/" + "drum1_13.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum1_13, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum1_13.wav");
            }

            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 12);
        } {
            path = new File(getMyFilesDir() + "/" + "drum1_14.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum1_14, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum1_14.wav");
            }
            progress++;
            // drum1_14.wav is slot 13, count 110 = 0.859375.
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 13);
        } {
            path = new File(getMyFilesDir() + "/" + "drum1_15.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum1_15, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum1_15.wav");
            }
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 14);
        } {
            path = new File(getMyFilesDir() + "/" + "drum1_16.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.drum1_16, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "drum1_16.wav");
            }
            // drum1_16.wav is count 112, 0.875.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 15);
        }


    }


    /**
     * Same block steps for 16 files whose names start with c_. Slots follow block order, not name
     * order: c_violin.wav is slot 5, between c_guitar3.wav at 4 and c_guitar4.wav at 6, so moving
     * a block changes the slot its file gets. Runs last under loadAll, covering counts 113 to 128.
     */
    public void loadBeatFromRaw8(Context context) throws IOException
    {
        File path;

        {
            path = new File(getMyFilesDir() + "/" + "c_cello.wav");

            if (!path.exists() || NEW_FILES)
            {
                // If this copy throws, the listener's last value stays 112/128 = 0.875, and
                // loadAll never reaches onComplete.
                FileUtil.LoadFileRaw(R.raw.c_cello, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c_cello.wav");
            }

            // Count 113 under loadAll, 113/128 = 0.8828125.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 0);
        }


        {
            path = new File(getMyFilesDir() + "/" + "c_flut.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c_flut, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c_flut.wav");
            }

            progress++;

            // c_flut.wav is slot 1, count 114 = 0.890625.
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 1);
        }


        {
            path = new File(getMyFilesDir() + "/" + "c_guitar1.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c_guitar1, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c_guitar1.wav");
            }

            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 2);
        }


        {
            path = new File(getMyFilesDir() + "/" + "c_guitar2.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c_guitar2, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c_guitar2.wav");
            }

            // c_guitar2.wav is slot 3, count 116, 116/128 = 0.90625.
            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 3);
        } {
            path = new File(getMyFilesDir() + "/" + "c_guitar3.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c_guitar3, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c_guitar3.wav");
            }

            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 4);
        } {
            path = new File(getMyFilesDir() + "/" + "c_violin.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c_violin, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c_violin.wav");
            }
            // c_violin.wav is slot 5, count 118, 118/128 = 0.921875.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 5);
        } {
            path = new File(getMyFilesDir() + "/" + "c_guitar4.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c_guitar4, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c_guitar4.wav");
            }

            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 6);
        } {
            path = new File(getMyFilesDir() + "/" + "c_guitar5.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c_guitar5, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c_guitar5.wav");
            }
            progress++;
            // c_guitar5.wav is slot 7, count 120 = 0.9375.
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 7);
        } {
            path = new File(getMyFilesDir() + "/" + "c_harp.wav");

            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c_harp, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c_harp.wav");
            }

            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 8);
        } {
            path = new File(getMyFilesDir() + "/" + "c_organ1.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c_organ1, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c_organ1.wav");
            }

            // c_organ1.wav is slot 9, count 122, 122/128 = 0.953125.
            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 9);
        } {
            path = new File(getMyFilesDir() + "/" + "c_organ2.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c_organ2, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c_organ2.wav");
            }

            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 10);
        } {
            path = new File(getMyFilesDir() + "/" + "c_piano1.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c_piano1, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c_piano1.wav");
            }
            progress++;
            // c_piano1.wav is slot 11, count 124 = 0.96875.
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 11);
        } {
            path = new File(getMyFilesDir() + "/" + "c_piccolo.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c_piccolo, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c_piccolo.wav");
            }

            progress++;

            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 12);
        } {
            path = new File(getMyFilesDir() + "/" + "c_string1.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c_string1, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c_string1.wav");
            }
            // c_string1.wav is slot 13, count 126, 126/128 = 0.984375.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 13);
        } {
            path = new File(getMyFilesDir() + "/" + "c_string2.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c_string2, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c_string2.wav");
            }
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 14);
        } {
            path = new File(getMyFilesDir() + "/" + "c_string3.wav");
            if (!path.exists() || NEW_FILES)
            {
                FileUtil.LoadFileRaw(R.raw.c_string3, context, path.getPath());
                path = new File(getMyFilesDir() + "/" + "c_string3.wav");
            }
            // c_string3.wav is the 128th file under loadAll. progress becomes 128, and the
            // listener gets exactly 1.0 before loadAll calls onComplete.
            progress++;
            if (mListener != null)
                mListener.onProgressChange(progress / mTotal);
            else
                SynthAppJni.get().openFile(path.getPath(), path.length(), 15);
        }


    }




    /**
     * Running count of files handled by every loader on this instance. It is a float, so progress
     * / mTotal divides without integer truncation. Only loadAll sets it back to 0, so direct
     * loader calls after loadAll keep adding to it. A float holds whole counts exactly up to 2^24.
     */
    float progress = 0.0f;



    /**
     * Every loader path starts with this value, so all 128 files share one directory and need
     * distinct names. The directory is not created here. If it is missing, every existence test
     * fails and each block calls FileUtil.LoadFileRaw.
     */
    private String getMyFilesDir()
    {
        return App.PATH_BANKS;
    }

}
