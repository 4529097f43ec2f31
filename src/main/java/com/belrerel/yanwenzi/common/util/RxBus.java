/*
 * A single shared event bus: a PublishSubject wrapped in a SerializedSubject, so post may come
 * from any thread. toObservable delivers only events posted after subscription whose class matches
 * eventType.
 */
package com.belrerel.yanwenzi.common.util;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/* 事件总线 */
public class RxBus {

	private static final RxBus instance = new RxBus();

	private final Subject<Object, Object> bus = new SerializedSubject<Object, Object>(PublishSubject.create());

	public static RxBus getInstance() {
		return instance;
	}

	public void post(Object event) {
		bus.onNext(event);
	}

	public <T> Observable<T> toObservable(Class<T> eventType) {
		return bus.ofType(eventType);
	}
}
