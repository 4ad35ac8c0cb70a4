// Stand-in for AndroidEventBus (org.simple.eventbus): tagged and sticky events handed to @Subscriber methods on the main thread.
package org.simple.eventbus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class EventBus {
	private static final EventBus sDefault = new EventBus();
	private final List<Object> mSubscribers = new ArrayList<Object>();
	/** Sticky events as {event, tag}; they stay until removeStickyEvent. */
	private final List<Object[]> mStickyEvents = new ArrayList<Object[]>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public static EventBus getDefault() {
		return sDefault;
	}

	public void register(Object subscriber) {
		synchronized (mSubscribers) {
			if (!mSubscribers.contains(subscriber)) {
				mSubscribers.add(subscriber);
			}
		}
	}

	/** Registers and hands over the sticky events the subscriber has methods for. */
	public void registerSticky(Object subscriber) {
		register(subscriber);
		List<Object[]> stickies;
		synchronized (mStickyEvents) {
			stickies = new ArrayList<Object[]>(mStickyEvents);
		}
		for (Object[] sticky : stickies) {
			deliver(subscriber, sticky[0], (String) sticky[1]);
		}
	}

	public void unregister(Object subscriber) {
		synchronized (mSubscribers) {
			mSubscribers.remove(subscriber);
		}
	}

	public void post(Object event, String tag) {
		List<Object> subscribers;
		synchronized (mSubscribers) {
			subscribers = new ArrayList<Object>(mSubscribers);
		}
		for (Object subscriber : subscribers) {
			deliver(subscriber, event, tag);
		}
	}

	/** Posts now and keeps the event for subscribers that register with registerSticky later. */
	public void postSticky(Object event, String tag) {
		synchronized (mStickyEvents) {
			mStickyEvents.add(new Object[] { event, tag });
		}
		post(event, tag);
	}

	public void removeStickyEvent(Class<?> eventClass, String tag) {
		synchronized (mStickyEvents) {
			for (Iterator<Object[]> it = mStickyEvents.iterator(); it.hasNext();) {
				Object[] sticky = it.next();
				if (sticky[0].getClass() == eventClass && sticky[1].equals(tag)) {
					it.remove();
				}
			}
		}
	}

	/** Calls every @Subscriber method of the subscriber (and its own superclasses) whose tag matches and whose parameter takes the event. */
	private void deliver(final Object subscriber, final Object event, String tag) {
		for (Class<?> c = subscriber.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (final Method method : c.getDeclaredMethods()) {
				Subscriber s = method.getAnnotation(Subscriber.class);
				Class<?>[] params = method.getParameterTypes();
				if (s == null || !s.tag().equals(tag) || params.length != 1 || !params[0].isInstance(event)) {
					continue;
				}
				method.setAccessible(true);
				Runnable call = new Runnable() {
					@Override
					public void run() {
						try {
							method.invoke(subscriber, event);
						} catch (Exception e) {
							Log.e("EventBus", "delivery to " + method + " failed", e);
						}
					}
				};
				if (Looper.myLooper() == Looper.getMainLooper()) {
					call.run();
				} else {
					mMainHandler.post(call);
				}
			}
		}
	}
}
