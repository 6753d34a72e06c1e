/*
 * Builds fully qualified class names for ad network adapter classes and creates them by reflection
 * with a Context argument. getAdNetworkPath derives a name from an AdapterEntry found in
 * Adapter.adaptedMap. checkAdapter probes the ClassNameNetwork constants, less three excluded
 * ones, on the io scheduler and emits one Adapter for each class it can construct. resetAdapter
 * builds one adapter and calls reset on it, only logging failures. A static version string is
 * shared by all callers through setVersions and getVersions.
 */
package com.prilatec.sdk.adapters;

import android.annotation.SuppressLint;
import android.content.Context;

import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.Reflection;
import com.prilatec.sdk.ReflectionFactor;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Constructor;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

public class AdapterUtil {

	/**
	 * Suffix ending every adapter class name built here.
	 */
	public static final String ADAPTER_END_NAME = "Adapter";

	/**
	 * Static, so one value is shared process-wide; null until setVersions is called.
	 */
	private static String AdaptersVersion;

	/**
	 * adNetwork must be a key of Adapter.adaptedMap, since the entry is used without a null check.
	 * Example: packages "x", adType "Banner", name "Net" gives NETWORK_ADAPTER.VALUE +
	 * ".x.BannerNetAdapter".
	 */
	public static String getAdNetworkPath(String adType, String adNetwork) {
		AdapterEntry adnetInfo = Adapter.adaptedMap.get(adNetwork);
		return ReflectionFactor.PackageName.NETWORK_ADAPTER.VALUE + "." + adnetInfo.getPackages() + "." + adType + adnetInfo.getName() + ADAPTER_END_NAME;
	}

	@SuppressLint("CheckResult")
	public static Observable<Adapter> checkAdapter(Context context) {
		// EnumSet.allOf returns a mutable set, so the removals below work and leave only the
		// networks to probe.
		Set<ReflectionFactor.ClassNameNetwork> classNameNetworkSet = EnumSet.allOf(ReflectionFactor.ClassNameNetwork.class);
		classNameNetworkSet.remove(ReflectionFactor.ClassNameNetwork.ADMANAGER);
		classNameNetworkSet.remove(ReflectionFactor.ClassNameNetwork.APPLOVINMAX);
		classNameNetworkSet.remove(ReflectionFactor.ClassNameNetwork.ADOP);

		// flatMap merges inner observables that each run on an io thread, so adapters may be
		// emitted in any order; the stream completes once every inner one finishes.
		return Observable.fromIterable(classNameNetworkSet)
				.flatMap(new Function<ReflectionFactor.ClassNameNetwork, ObservableSource<Adapter>>() {
					@Override
					public ObservableSource<Adapter> apply(ReflectionFactor.ClassNameNetwork classNameNetwork) throws Exception {

						// Example: a constant FOO whose VALUE is "Foo" gives NETWORK_ADAPTER.VALUE
						// + ".foo.FooAdapter".
						StringBuffer adapterFullName = new StringBuffer();
						adapterFullName.append(ReflectionFactor.PackageName.NETWORK_ADAPTER.VALUE)
								.append(".")
								.append(classNameNetwork.name().toLowerCase(Locale.ROOT))
								.append(".")
								.append(classNameNetwork.VALUE)
								.append(AdapterUtil.ADAPTER_END_NAME);

						// defer postpones the reflective lookup until subscription, so class
						// loading runs on the io thread rather than inside the flatMap mapping
						// call.
						return Observable.defer(() -> {
							Constructor AdapterConstruct = Reflection.getConstructor(adapterFullName.toString(), Context.class);
							// A null constructor yields an empty observable, so that network is
							// dropped without failing the whole scan.
							if(AdapterConstruct != null) {
								try {
									// A class that is not an Adapter throws ClassCastException
									// here and is handled by the catch below.
									Adapter adapter = (Adapter) new Reflection().createInstance(AdapterConstruct, context);
									return Observable.just(adapter);
								} catch (Exception e) {
									// Skipped like a missing adapter, so the scan goes on to the others.
									e.printStackTrace();
									return Observable.empty();
								}
							}

							return Observable.empty();
						}).subscribeOn(Schedulers.io());

					}
				}).subscribeOn(Schedulers.io());
	}

	/**
	 * The subscription is discarded, so the reset runs fire-and-forget: it cannot be cancelled and
	 * the caller gets no completion signal.
	 */
	@SuppressLint("CheckResult")
	public static void resetAdapter(final Context context, ReflectionFactor.ClassNameNetwork classNameNetworkName) {
		// In RxJava 2, fromCallable turns a null return into a NullPointerException, so a missing
		// constructor reaches the error consumer rather than accept.
		Observable.fromCallable(() -> {
			StringBuffer adapterFullName = new StringBuffer();
			adapterFullName.append(ReflectionFactor.PackageName.NETWORK_ADAPTER.VALUE)
					.append(".")
					.append(classNameNetworkName.name().toLowerCase(Locale.ROOT))
					.append(".")
					.append(classNameNetworkName.VALUE)
					.append(AdapterUtil.ADAPTER_END_NAME);

			Constructor AdapterConstruct = Reflection.getConstructor(adapterFullName.toString(), Context.class);
			return AdapterConstruct;
		}).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Consumer<Constructor>() {
			@Override
			public void accept(Constructor constructor) throws Exception {
				// An exception thrown from creation or reset here is passed on to the error
				// consumer below.
				Adapter adapter = (Adapter) new Reflection().createInstance(constructor, context);
				adapter.reset();
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				LogUtil.write_Log(AdapterUtil.class.getName() ,"Adapter Reset Failed : " + throwable.getMessage());
			}
		});
	}

	/**
	 * Last call wins.
	 */
	public static void setVersions(String aVersion) {
		AdaptersVersion = aVersion;
	}

	public static String getVersions() {
		return AdaptersVersion;
	}
}
