package nf.fr.eraasoft.pool.impl;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import nf.fr.eraasoft.pool.PoolException;
import nf.fr.eraasoft.pool.PoolSettings;
import nf.fr.eraasoft.pool.PoolableObject;

/**
 * {@link AbstractPool} implementation using a LinkedBlockingQueue
 */
public abstract class BlockingQueueObjectPool<T> extends AbstractPool<T> {

	LinkedBlockingQueue<T> linkQueue;


	/**
	 * Constructor with a poolableObject creator and the PoolSettings 
	 */

	public BlockingQueueObjectPool(PoolableObject<T> poolableObject,
			PoolSettings<T> settings) {
		super(poolableObject, settings);
		// The queue is assigned before init() runs. A PoolException from init fails the
		// construction.
		this.queue = new LinkedBlockingQueue<T>();
		this.linkQueue=(LinkedBlockingQueue<T>)queue;
		try {
			this.init();
		} catch (PoolException e) {	
			throw new IllegalStateException(e);
		}
	}

	@Override
	public T getObj() throws PoolException {
		// The pool grows by one object only when the queue is empty and the total is below max.
		if ((this.queue.size() == 0) && (totalSize.get() < settings.max())) {
			create();
		}
		try {
			// poll waits up to maxWait seconds and yields null on timeout, which is thrown as
			// PoolException, as is an interrupt.
			T t=this.linkQueue.poll(settings.maxWait(), TimeUnit.SECONDS);
			if (t == null) {
				throw new PoolException("No object returned to the pool within " + settings.maxWait() + " s");
			}
			poolableObject.activate(t);
			return t;
		} catch (InterruptedException e) {
			throw new PoolException(e);
		}
	}

}
