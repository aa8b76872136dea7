/*
 * Turns single taps on RecyclerView rows into item-click callbacks. The RecyclerView keeps its own
 * scrolling and touch handling.
 */
package com.brilarix.remedi_mobile.nurse.common;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener mListener;
    GestureDetector mGestureDetector;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Leaves both listener and detector null; onInterceptTouchEvent checks mListener before the
     * detector, so this instance reports nothing instead of throwing.
     */
    public RecyclerItemClickListener() {
    }

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Only a completed single tap makes the detector return true; scrolls, flings and
                // long presses return false.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            Log.d("ouchhhhhh", ":==true");
        }
        // Always false, so the gesture is never taken from the RecyclerView. The reported position
        // can be NO_POSITION (-1) for a row being removed.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
