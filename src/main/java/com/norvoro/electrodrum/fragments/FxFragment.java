/*
 * Builds one editor view per effect of a channel and lines them up horizontally in the order the
 * engine reports for each effect. The user can swap two effects, which is animated. The effect
 * count is read from the engine in onViewCreated and stored in SIZE_FX, which sizes the view array
 * and bounds indexOf. initViews and updateChannel both add the child at position p as the effect
 * whose order equals p.
 */
package com.norvoro.electrodrum.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.views.EditFxViewContainer;

public class FxFragment extends ToolsFragment implements EditFxViewContainer.OrderChangeListener{

    private static final String ARG_CHANNEL = "ARG_CHANNEL";
    /**
     * Static, so every instance shares the count fetched most recently; it is assigned in
     * onViewCreated before any loop uses it.
     */
    public static int SIZE_FX;
    private EditFxViewContainer[] mArrEFV;
    private LinearLayout mContainer;
    private HorizontalScrollView mScrollView;


    public static FxFragment newInstance(int channel) {

        FxFragment fragment = new FxFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_CHANNEL, channel);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void updateType() {
        mType = Type.FX;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fx, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mChannel = getArguments().getInt(ARG_CHANNEL);

        SIZE_FX = SynthAppJni.get().getFxSize();
        mArrEFV = new EditFxViewContainer[SIZE_FX];

        findViews(view);
        initViews();
    }

    @Override
    public void threadWorker() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the container so that a recreated view starts fresh; initViews then builds new
        // editor views.
        mContainer.removeAllViews();
    }

    private void initViews() {

        EditFxViewContainer container;
        int[] arrIndexs = new int[SIZE_FX];
        for (int i=0; i<SIZE_FX; i++) {
            container = new EditFxViewContainer(getContext());
            mArrEFV[i] = container;
            container.setIndexFx(mChannel, i);
            container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.setOrderChangeListener(this);

            // Order position of effect i in the chain.
            arrIndexs[i] = SynthAppJni.get().getFxOrder(mChannel, i);
        }

        // add the effect views in their processing order
        for(int i=0; i<SIZE_FX; i++) {
            // Expects the orders to be a permutation of 0..SIZE_FX-1. For example, orders {2,0,1}
            // add effect 1, then effect 2, then effect 0.
            mContainer.addView(mArrEFV[indexOf(arrIndexs,i)]);
        }

    }


    /**
     * Linear search over the first SIZE_FX entries; returns -1 when no entry equals val.
     */
    private int indexOf(int[] arr, int val) {
        for (int i=0; i< SIZE_FX; i++)
            if (arr[i] == val)
                return i;
        return -1;
    }


    private void findViews(View view) {
        mContainer = (LinearLayout)view.findViewById(R.id.fx_container);
        mScrollView = (HorizontalScrollView)view.findViewById(R.id.scrollView);
    }

    @Override
    public void updateChannel(int channel) {
        // Reuses the existing views: each is pointed at the new channel and refreshed, then all
        // are removed and re-added in the new order.
        this.mChannel = channel;

        int[] arrIndexs = new int[SIZE_FX];
        for (int i=0; i<SIZE_FX; i++) {

            arrIndexs[i] = SynthAppJni.get().getFxOrder(mChannel, i);

            mArrEFV[i].updateProgram(mChannel);
            mArrEFV[i].refreshOrder();
        }

        mContainer.removeAllViews();
        for(int i=0; i<SIZE_FX; i++) {
            mContainer.addView(mArrEFV[indexOf(arrIndexs,i)]);
        }
    }

    @Override
    public int getDisplayToolBarChannel() {
        // A channel of -1 shows the program selector in place of the channel selector.
        return mChannel == -1 ? View.GONE : View.VISIBLE;
    }

    @Override
    public int getDisplayToolBarProgram() {
        return mChannel == -1 ? View.VISIBLE : View.GONE;
    }

    @Override
    public void updateProgram(int program) {
        // A program change reloads the effects and their order for the current channel.
        updateChannel(mChannel);
    }

    @Override
    public void onOrderChange(final int fromItem, final int toItem) {

        // fromItem and toItem are child positions in the container, not effect indexes.
        final EditFxViewContainer view1 = (EditFxViewContainer) mContainer.getChildAt(fromItem);
        final EditFxViewContainer view2 = (EditFxViewContainer) mContainer.getChildAt(toItem);

        // Both views send their order to the engine before the animation starts.
        view1.updateOrderJni();
        view2.updateOrderJni();

        // Scrolls the strip by the swap distance when the moving view's position passes these
        // thresholds relative to the current scroll offset.
        if (((toItem - fromItem) > 0 && (view1.getX() + view2.getWidth()) > (mScrollView.getScrollX() + view2.getWidth())) ||
                ((toItem - fromItem) < 0 && (view1.getX() - view2.getWidth()) < (mScrollView.getScrollX() + 200 - view2.getWidth()))) {
            float scrollX = mScrollView.getScaleX() + (view2.getWidth() * (toItem - fromItem));
            mScrollView.smoothScrollBy((int) scrollX, 0);
        }

        // view1 slides by view2's width per position moved; for example, going from 1 to 2 moves
        // it one width to the right. After 200 ms it is reinserted at toItem with its translation
        // cleared. For adjacent positions, that reinsertion shifts view2 into view1's old slot, so
        // view2 only needs its translation reset.
        view1.animate().translationX(view2.getWidth()*(toItem - fromItem)).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                view1.setTranslationX(0);
                mContainer.removeView(view1);
                mContainer.addView(view1, toItem);
            }
        });

        view2.animate().translationX(view1.getWidth()*(fromItem - toItem)).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                view2.setTranslationX(0);
            }
        });

    }
}
