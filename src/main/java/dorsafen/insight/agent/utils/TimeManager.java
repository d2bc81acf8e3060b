/*
 * Tracks three playback timings. View time is accumulated from the system clock across pause and
 * resume. Seek and buffering totals are summed from start and stop values the caller supplies.
 * Every field is an atomic and most methods are also synchronized, so compound updates happen
 * under one lock. startViewTime must precede the other view-time calls, and each seek or buffering
 * interval needs its start set before its stop.
 */
package dorsafen.insight.agent.utils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import dorsafen.nmp.sdk.NMPLog;

public class TimeManager {

	private final static String TAG = "InsightTimeManager";

	private final AtomicLong lastReportedValue = new AtomicLong();
	private final AtomicLong seekTimeStart = new AtomicLong();
	private final AtomicLong seekTimeStop = new AtomicLong();
	private final AtomicLong totalSeekTime = new AtomicLong();
	private final AtomicLong totalBufferingTime = new AtomicLong();
	private final AtomicLong bufferingTimeStart = new AtomicLong();
	private final AtomicLong bufferingTimeStop = new AtomicLong();
	private final AtomicLong mAccumulatedViewTime =  new AtomicLong();
	/**
	 * The wall-clock moment up to which view time has been counted. It moves forward each time
	 * elapsed time is folded in.
	 */
	private final AtomicLong mAccumulatedTimeOffset = new AtomicLong();
    private AtomicBoolean mIsPaused = new AtomicBoolean();
	
	public synchronized void initTime() {

		lastReportedValue.getAndSet( System.currentTimeMillis() );
	}

	public synchronized void startViewTime() {

		NMPLog.v( TAG, "Start View Time" );

		// Leaves mIsPaused as it is, so a start after a pause counts nothing until resumeViewTime.
		mAccumulatedViewTime.getAndSet( 0 );
		mAccumulatedTimeOffset.getAndSet( System.currentTimeMillis() );
	}

	public synchronized void pauseViewTime() {

		accumulateViewTime();

		NMPLog.v( TAG, "Pause View Time (Acc:)" + mAccumulatedViewTime.get()  );
        mIsPaused.set( true );
	}

	public synchronized void resumeViewTime() {

		// Moving the offset to now drops the paused span: if paused at 5000 and resumed at 9000,
		// none of those 4000 ms are added.
		mAccumulatedTimeOffset.set( System.currentTimeMillis() );
		NMPLog.v( TAG, "Resume View Time (Acc:)" + mAccumulatedViewTime.get()  );
        mIsPaused.set( false );
	}

	public synchronized double getAccumulatedViewTime() {

		// Not read-only, because folding advances the offset, so repeated calls never count a span
		// twice. With a start at 1000, calls at 4000 and 6000 return 3000 and then 5000.
		accumulateViewTime();
		NMPLog.v( TAG, "Getting Accumulated View Time(Acc:)" + mAccumulatedViewTime.get() );
		return mAccumulatedViewTime.get();
	}

	private synchronized void accumulateViewTime() {

        if (!mIsPaused.get()){

            long currentOffset = System.currentTimeMillis();
            mAccumulatedViewTime.set( currentOffset - mAccumulatedTimeOffset.getAndSet( currentOffset )
                    + mAccumulatedViewTime.get() );
        }
    }

	public synchronized void updateLastReportedValue(long value) {
		
		lastReportedValue.getAndSet(value);
	}
	
	public synchronized long getLastReportedValue() {
		
		return lastReportedValue.get();
	}
	
	public synchronized void setSeekTimeStart(long value) {
		
		seekTimeStart.getAndSet(value);
	}
	
	public synchronized void setSeekTimeStop(long value) {
		
		seekTimeStop.getAndSet(value);
		
		calculateSeekTime();
	}

	public synchronized void calculateSeekTime() {
		
		// Zero means unset, so a stop with no start adds nothing, and both are cleared afterwards.
		// A start of 2000 and a stop of 3500 add 1500 once.
		if ((seekTimeStart.get() != 0) && (seekTimeStop.get() != 0)) {
			totalSeekTime.getAndSet(totalSeekTime.get() + (seekTimeStop.get() - seekTimeStart.get()));
		}

		seekTimeStart.getAndSet(0);
		seekTimeStop.getAndSet(0);
	}
	
	private synchronized void calculateBufferingTime() {

		if ((bufferingTimeStart.get() != 0) && (bufferingTimeStop.get() != 0)) {
			
        	totalBufferingTime.set(totalBufferingTime.get() + (bufferingTimeStop.get() - bufferingTimeStart.get()));
        }
		
		bufferingTimeStop.set(0);
		bufferingTimeStart.set(0);
	}
	
	public synchronized void setBufferingTimeStart(long value) {
		
		bufferingTimeStart.set(value);
	}
	
	public synchronized void setBufferingTimeStop(long value) {
		
		bufferingTimeStop.set(value);
		
		calculateBufferingTime();
	}

	/**
	 * Not synchronized: each set is atomic on its own, but the three together are not one step.
	 */
	public void resetBufferingTime() {
		
        totalBufferingTime.set(0);
        bufferingTimeStop.set(0);
        bufferingTimeStart.set(0);
	}

	public long getBufferingTime() {
		
        return totalBufferingTime.get();
	}

	public void resetSeekTime() {
		
        totalSeekTime.getAndSet(0);		
	}

	public synchronized long getSeekTime() {
		
	    return totalSeekTime.get();			
	}
}
