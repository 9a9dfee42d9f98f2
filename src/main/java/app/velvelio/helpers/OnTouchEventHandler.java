/*
 * Turns raw touch events on a view into gesture callbacks for subclasses. A press records where
 * and when it began. Moves either report a long press once or report hover. The release classifies
 * the whole gesture as one of eight directions, a long press or a short release. onTouch routes
 * down, move and up events to the handlers below, and getActionType compares the latest pointer
 * position and the elapsed time with the stored start values against clickThreshold and
 * pressingThreshold. The actionLaunched flag is shared between the move and up paths, so a long
 * press reported during a move is not reported again when the finger lifts.
 */
package app.velvelio.helpers;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import app.velvelio.BaseActivity;

public abstract class OnTouchEventHandler implements View.OnTouchListener
{
    /**
     * Start time and coordinates of the current gesture, set on ACTION_DOWN; the coordinates go
     * back to -1 after ACTION_UP or ACTION_CANCEL, while timeStart is only overwritten by the next
     * down.
     */
    private long timeStart=-1;
    private double xStart=-1;
    private double yStart=-1;

    /**
     * Gesture codes returned by getActionType; TOP means the pointer's Y decreased and BOTTOM that
     * it increased, since view Y grows downward.
     */
    public static final int MY_ACTION_MOVING_TOP=0;
    public static final int MY_ACTION_MOVING_BOTTOM=1;
    public static final int MY_ACTION_MOVING_LEFT=2;
    public static final int MY_ACTION_MOVING_RIGHT=3;
    public static final int MY_ACTION_MOVING_TOP_RIGHT=4;
    public static final int MY_ACTION_MOVING_TOP_LEFT=5;
    public static final int MY_ACTION_MOVING_BOTTOM_RIGHT=6;
    public static final int MY_ACTION_MOVING_BOTTOM_LEFT=7;
    public static final int MY_ACTION_RELEASE=8;
    public static final int MY_ACTION_PRESSING=9;

    /**
     * Distance the pointer must exceed on an axis to count as moved on it; pressingThreshold is
     * the hold time, in the units of getTrueTime(...).getTime(), past which an unmoved touch
     * becomes MY_ACTION_PRESSING.
     */
    private double clickThreshold=20;
    private long pressingThreshold=2000;

    /**
     * actionLaunched turns true once onPressing has fired during a move, so ACTION_UP dispatches
     * nothing for that gesture; the move, up and cancel paths read and write it inside
     * actionLocker.
     */
    private Object actionLocker=new Object();
    private boolean actionLaunched=false;

    /**
     * Being final, this routing cannot be overridden; subclasses override the on* callbacks
     * instead. ACTION_CANCEL and any action value other than the three dispatched ones return
     * false.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            //---------- Start touching the screen ---------
            case MotionEvent.ACTION_DOWN:
            {
                return onActionDown(v, event);
            }
            //---------- Stop touching the screen ---------
            case MotionEvent.ACTION_UP:
            {
                return onActionUp(v, event);
            }
            //---------- Moving ---------
            case MotionEvent.ACTION_MOVE:
            {
                return onActionMove(v, event);
            }
            // A cancelled gesture clears the long-press flag and the start point so nothing
            // carries into the next gesture; no callback is invoked.
            case MotionEvent.ACTION_CANCEL:
            {
                synchronized(actionLocker)
                {
                    actionLaunched=false;
                }

                initPoints();

                break;
            }
        }
        return false;
    }

    /**
     * The subclass's onClick result becomes onTouch's return value for the down event, after the
     * start point and time are recorded.
     */
    protected boolean onActionDown(View v, MotionEvent event)
    {
        return onActionStart(v, event);
    }

    /**
     * Classifies against the down position on every move. With the default thresholds, a finger
     * held within 20 units for more than 2000 time units makes the first such move call onPressing
     * and return its result instead of onHover; later moves find actionLaunched set and fall
     * through to onHover.
     */
    protected boolean onActionMove(View v, MotionEvent event)
    {
        int actionType=getActionType(event, xStart, yStart, v.getContext());

        switch(actionType)
        {
            case MY_ACTION_PRESSING:
            {
                synchronized (actionLocker)
                {
                    boolean traspass=false;

                    if(!actionLaunched)
                    {
                        traspass=true;
                        actionLaunched=true;
                    }

                    if(traspass) return onPressing(v, event);
                    // Leaving the switch here lets a long press that was already reported continue
                    // to onHover.
                    break;
                }
            }
            default:
                break;
        }

        return onHover(v, event);
    }

    private boolean onActionStart(View v, MotionEvent event)
    {
        this.xStart=event.getX();
        this.yStart=event.getY();
        this.timeStart=BaseActivity.getTrueTime(v.getContext()).getTime();

        // Reset outside actionLocker, so each gesture starts with no long press reported.
        actionLaunched=false;

        return onClick(v, event);
    }

    private void initPoints()
    {
        this.yStart=-1;
        this.xStart=-1;
    }

    /**
     * Runs one callback for the whole gesture, or none if onPressing already fired during a move,
     * in which case the result is false.
     */
    private boolean onActionUp(View v, MotionEvent event)
    {
        boolean retornar=false;

        synchronized (actionLocker)
        {
            boolean traspass=false;

            if(!actionLaunched)
            {
                traspass=true;
            }

            if(traspass)
            {
                // The start point is copied before initPoints resets it to -1, because
                // getActionType needs the original values to classify the release.
                double xStartCopy=xStart;
                double yStartCopy=yStart;

                initPoints();

                actionLaunched=false;

                // Example: down at (100,100) and up at (80,60) gives onMoveTop, because the
                // 20-unit leftward shift does not exceed the threshold while the 40-unit rise
                // does.
                int actionType=getActionType(event, xStartCopy, yStartCopy, v.getContext());

                switch (actionType)
                {
                    case MY_ACTION_MOVING_TOP:
                    {
                        retornar=onMoveTop(v, event);
                        break;
                    }
                    case MY_ACTION_MOVING_BOTTOM:
                    {
                        retornar=onMoveBottom(v, event);
                        break;
                    }
                    case MY_ACTION_MOVING_LEFT:
                    {
                        retornar=onMoveLeft(v, event);
                        break;
                    }
                    case MY_ACTION_MOVING_RIGHT:
                    {
                        retornar=onMoveRight(v, event);
                        break;
                    }
                    case MY_ACTION_MOVING_TOP_RIGHT:
                    {
                        retornar=onMoveTopRight(v, event);
                        break;
                    }
                    case MY_ACTION_MOVING_TOP_LEFT:
                    {
                        retornar=onMoveTopLeft(v, event);
                        break;
                    }
                    case MY_ACTION_MOVING_BOTTOM_RIGHT:
                    {
                        retornar=onMoveBottomRight(v, event);
                        break;
                    }
                    case MY_ACTION_MOVING_BOTTOM_LEFT:
                    {
                        retornar=onMoveBottomLeft(v, event);
                        break;
                    }
                    // Reached when the finger stayed still past pressingThreshold but no move
                    // event reported it, for example when no move event arrived at all.
                    case MY_ACTION_PRESSING:
                    {
                        retornar=onPressing(v, event);
                        break;
                    }
                    case MY_ACTION_RELEASE:
                    {
                        retornar=onRelease(v, event);
                        break;
                    }
                }
            }
        }

        // This also clears the start point on the path where the long press was already reported
        // and nothing was dispatched.
        initPoints();

        return retornar;
    }

    /**
     * Measures the last pointer (index getPointerCount()-1) against the start. Tests are strict,
     * so with threshold 20, dx=20 counts as unmoved. dx=30 with dy=25 gives
     * MY_ACTION_MOVING_BOTTOM_RIGHT, and dx=30 with dy=5 gives MY_ACTION_MOVING_RIGHT. A rising Y
     * maps to the BOTTOM codes.
     */
    private int getActionType(MotionEvent event, double xStart, double yStart,
                              Context context)
    {
        // The start point comes from event.getX() and getY() of the down event, which read pointer
        // index 0, so with several pointers a different finger may be compared.
        int index=event.getPointerCount()-1;

        if((event.getX(index)-xStart) > this.clickThreshold)
        {
            if((event.getY(index)-yStart) > this.clickThreshold)
            {
                return MY_ACTION_MOVING_BOTTOM_RIGHT;
            }
            else
            {
                if((yStart-event.getY(index)) > this.clickThreshold) return MY_ACTION_MOVING_TOP_RIGHT;
                else
                {
                    return MY_ACTION_MOVING_RIGHT;
                }
            }
        }
        else
        {
            if((xStart-event.getX(index)) > this.clickThreshold)
            {
                if((event.getY(index)-yStart) > this.clickThreshold)
                {
                    return MY_ACTION_MOVING_BOTTOM_LEFT;
                }
                else
                {
                    if ((yStart - event.getY(index)) > this.clickThreshold) return MY_ACTION_MOVING_TOP_LEFT;
                    else
                    {
                        return MY_ACTION_MOVING_LEFT;
                    }
                }
            }
            else
            {
                //----------- Si se mantenemos apretado -------------
                if((event.getY(index)-yStart) > this.clickThreshold)
                {
                    return MY_ACTION_MOVING_BOTTOM;
                }
                else
                {
                    if((yStart-event.getY(index)) > this.clickThreshold) return MY_ACTION_MOVING_TOP;
                    else
                    {
                        // Only an unmoved pointer gets the time check; movement beyond the
                        // threshold on either axis wins regardless of how long the touch lasted.
                        if(BaseActivity.getTrueTime(context).getTime()-this.timeStart > this.pressingThreshold) return MY_ACTION_PRESSING;
                        else return MY_ACTION_RELEASE;
                    }
                }
            }
        }
    }

    public double getClickThreshold()
    {
        return clickThreshold;
    }

    /**
     * Takes effect on the next classification, even mid-gesture, because getActionType reads the
     * field each time.
     */
    public void setClickThreshold(double clickThreshold)
    {
        this.clickThreshold = clickThreshold;
    }

    public long getPressingThreshold()
    {
        return pressingThreshold;
    }

    /**
     * Takes effect on the next classification, even mid-gesture, because getActionType reads the
     * field each time.
     */
    public void setPressingThreshold(long pressingThreshold)
    {
        this.pressingThreshold = pressingThreshold;
    }

    /**
     * Each callback's return value becomes onTouch's return for the event that triggered it:
     * onClick on down, onHover or onPressing on move, and the direction, press or release
     * callbacks on up.
     */
    protected abstract boolean onPressing(View v, MotionEvent event);
    protected abstract boolean onMoveTopLeft(View v, MotionEvent event);
    protected abstract boolean onMoveTop(View v, MotionEvent event);
    protected abstract boolean onMoveTopRight(View v, MotionEvent event);
    protected abstract boolean onMoveLeft(View v, MotionEvent event);
    protected abstract boolean onMoveRight(View v, MotionEvent event);
    protected abstract boolean onMoveBottomLeft(View v, MotionEvent event);
    protected abstract boolean onMoveBottom(View v, MotionEvent event);
    protected abstract boolean onMoveBottomRight(View v, MotionEvent event);
    protected abstract boolean onRelease(View v, MotionEvent event);
    protected abstract boolean onClick(View v, MotionEvent event);
    protected abstract boolean onHover(View v, MotionEvent event);
}
