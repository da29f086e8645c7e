package com.ai.aif.log4x.message.disruptor;

import com.lmax.disruptor.AlertException;
import com.lmax.disruptor.Sequence;
import com.lmax.disruptor.SequenceBarrier;
import com.lmax.disruptor.SleepingWaitStrategy;
import com.lmax.disruptor.TimeoutException;
import com.lmax.disruptor.WaitStrategy;

import java.util.concurrent.TimeUnit;

/**
 * 说明：日志消费者的等待策略：空闲时先自旋、让出CPU，然后每次睡眠给定的毫秒数，不占满CPU
 */
public class LoggingWaitStrategy implements WaitStrategy {

	private static final int RETRIES = 200;

	private final WaitStrategy sleeping;

	/**
	 * @param sleepMillis 空闲时每次睡眠的毫秒数
	 */
	public LoggingWaitStrategy(int sleepMillis) {
		sleeping = new SleepingWaitStrategy(RETRIES, TimeUnit.MILLISECONDS.toNanos(sleepMillis));
	}

	@Override
	public long waitFor(long sequence, Sequence cursor, Sequence dependentSequence, SequenceBarrier barrier)
			throws AlertException, InterruptedException, TimeoutException {
		return sleeping.waitFor(sequence, cursor, dependentSequence, barrier);
	}

	@Override
	public void signalAllWhenBlocking() {
		sleeping.signalAllWhenBlocking();
	}
}
