package com.velvadex.android.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.event.type.AbstractEvent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Class that manages the event bus for data in the app.  This bus runs all dispatched events
 * through the main/UI thread for now.
 * 
 */
public class DataEventBus {

	/*
	 * Singleton instance.
	 */
	private static volatile DataEventBus instance;
	
	/**
	 * Keyed by the exact event class that handlers register for; the lists hold weak references
	 * only.
	 */
	private Map<Class<? extends AbstractEvent>, List<WeakReference<DataEventHandler<? extends AbstractEvent>>>> handlerMap = 
		new HashMap<Class<? extends AbstractEvent>, List<WeakReference<DataEventHandler<? extends AbstractEvent>>>>();
	
	private Handler dispatchHandler;
	
	protected DataEventBus() {
		// The handler is bound to the main looper, so the bus can be created on any thread and
		// still deliver on the main thread.
		dispatchHandler = new DispatchHandler();
	}
	
	public static DataEventBus getInstance() {
		if(instance == null) {
			synchronized(DataEventBus.class) {
				if(instance == null) {
					instance = new DataEventBus();
				}
			}
		}
		return instance;
	}
	
	/**
	 * For unit test injection.
	 *  
	 */
	public static void setTestInstance(DataEventBus testInstance) {
		// Replaces the singleton for every later getInstance() call.
		instance = testInstance;
	}

	/**
	 * Register a new event handle.  The handler's registered event class determines which events will be
	 * dispatched to this handler.
	 * 
     * NOTE: Event bus will maintain weak references to these handlers, so as long as they can be GC'd, the hosting
     * view will not leak. If the weak refs get GC'd, the handler will stop receiving events and will be removed
     * from the bus on future dispatches.
	 * 
	 * @param handler to register
	 */
	public synchronized void register(DataEventHandler<? extends AbstractEvent> handler) {
		if(handler != null) {
			Class<? extends AbstractEvent> clazz = handler.getEventType();
			
			List<WeakReference<DataEventHandler<? extends AbstractEvent>>> handlerList = handlerMap.get(clazz);
			
			if(handlerList == null) {
				handlerList = new LinkedList<WeakReference<DataEventHandler<? extends AbstractEvent>>>();
				// Because entries are keyed by exact class, a handler for a base event type never
				// sees events of its subclasses.
				handlerMap.put(handler.getEventType(), handlerList);
			}
			
			boolean needToAdd = true;
			Iterator<WeakReference<DataEventHandler<? extends AbstractEvent>>> itr = handlerList.listIterator();
			while(itr.hasNext()) {
				// Walking the list also purges entries whose handlers were collected.
				DataEventHandler<? extends AbstractEvent> nextHandler = resolveNextHandler(clazz, itr);

				// Duplicates are detected by identity, so registering the same handler twice keeps
				// a single entry.
				if(nextHandler != null && nextHandler == handler) {
					needToAdd = false;
					break;
				}
			}

			if(needToAdd) {
				// Only a weak reference is kept; the registrant must hold the handler strongly or
				// it may be collected and silently stop receiving events.
				WeakReference<DataEventHandler<? extends AbstractEvent>> wref = new WeakReference<DataEventHandler<? extends AbstractEvent>>(handler);
				handlerList.add(wref);
			}
		}
		
	}
	
	/**
	 * Remove an event handler from the bus.
	 * 
	 * @param handler to be removed
	 */
	public synchronized void remove(DataEventHandler<? extends AbstractEvent> handler) {
		if(handler != null) {
			Class<? extends AbstractEvent> clazz = handler.getEventType();
			
			List<WeakReference<DataEventHandler<? extends AbstractEvent>>> handlerList = handlerMap.get(clazz);
			
			if(handlerList != null) {
				Iterator<WeakReference<DataEventHandler<? extends AbstractEvent>>> itr = handlerList.listIterator();
				while(itr.hasNext()) {
					DataEventHandler<? extends AbstractEvent> nextHandler = resolveNextHandler(clazz, itr);
					
					if(nextHandler != null && nextHandler == handler) {
						// Removes only the first match; since register never adds the same handler
						// twice, that is the only entry.
						itr.remove();
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Dispatches an event on the bus.  All handlers registered for the event's exact class
	 * will be notified.  They will be notified through a call on the main thread.
	 * 
	 * @param event to dispatch
	 */
	public synchronized void dispatch(AbstractEvent event) {
		if(event != null) {
			Class<? extends AbstractEvent> clazz = event.getClass();
			
			// Looked up by the event's runtime class, so handlers registered for a superclass are
			// not found.
			List<WeakReference<DataEventHandler<? extends AbstractEvent>>> handlerList = handlerMap.get(clazz);
			
			if(handlerList != null) {
				Iterator<WeakReference<DataEventHandler<? extends AbstractEvent>>> itr = handlerList.listIterator();
				
				while(itr.hasNext()) {
					DataEventHandler<? extends AbstractEvent> nextHandler = resolveNextHandler(clazz, itr);
					
					if(nextHandler != null) {
						/*
						 * Only dispatch to handlers whose event type accepts this event.
						 */
						if(nextHandler.getEventType().isInstance(event)) {
							// Delivery is queued; handleEvent runs later on the main thread, after
							// this lock is released.
							sendPairToHandler(new DispatchPair(event, nextHandler));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Checks retrieval of data from the iterator for null entries.  Will clean out the
	 * iterator of these entries and return null.
	 *  
	 */
	@SuppressWarnings("unchecked")
	protected DataEventHandler<? extends AbstractEvent> resolveNextHandler(Class<? extends AbstractEvent> clazz, 
		Iterator<WeakReference<DataEventHandler<? extends AbstractEvent>>> itr) {
		
		// Advances the iterator, so callers must call this exactly once per hasNext() check.
		WeakReference<DataEventHandler<? extends AbstractEvent>> wref = itr.next();
		DataEventHandler<? extends AbstractEvent> handlerRef = wref.get();
		
		// Handler has been leaked.  Remove.
		if(handlerRef == null) {
			MmfLogger.warn("DataEventBus handler has been leaked. Will clean up.  class=" + clazz);
			// Safe to call because next() was just called on this iterator.
			itr.remove();
		}
		
		return handlerRef;
	}
	
	protected void sendPairToHandler(DispatchPair pair) {
		Message msg = dispatchHandler.obtainMessage();
		msg.obj = pair;
		dispatchHandler.sendMessage(msg);
	}
    
    protected static class DispatchPair {
		protected AbstractEvent event;
		protected DataEventHandler<? extends AbstractEvent> handler;
		
		public DispatchPair(AbstractEvent event, DataEventHandler<? extends AbstractEvent> handler) {
			this.event = event;
			this.handler = handler;
		}
		
	} // End DispatchPair
    
    private static class DispatchHandler extends Handler {
		
		public DispatchHandler() {
			super(Looper.getMainLooper());
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			DispatchPair pair = (DispatchPair)msg.obj;
			DataEventHandler<AbstractEvent> handler = (DataEventHandler<AbstractEvent>)pair.handler;
			
			try {
				// Exceptions are caught and logged so one failing handler does not crash the main
				// thread or block later events.
				handler.handleEvent(pair.event);
			}
			catch(Exception e) {
				MmfLogger.error("Exception during event data dispatch", e);
			}
		}

	} // End DispatchHandler
    
	/**
	 * Interface for typed event handles to be registered.
	 *
	 */
	public static interface DataEventHandler<T extends AbstractEvent> {
		
		/**
		 * Event class this handler is registered for.
		 * 
		 * @return the event type handled by this handler
		 */
		public Class<T> getEventType();
				
		/**
		 * Callback method for data updated events on the bus.
		 */
		public void handleEvent(T event);
		
	}
	
}
