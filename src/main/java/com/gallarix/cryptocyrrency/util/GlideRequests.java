/*
 * Narrows Glide's RequestManager so that callers get GlideRequest builders and GlideOptions
 * instead of the base types. The as* and download* methods, and each typed load_N method, call the
 * superclass and cast the result to GlideRequest. as() itself builds the GlideRequest from the
 * manager's shared glide and context fields. Each public load overload forwards to one typed
 * load_N method, and default options passed through setRequestOptions are stored as GlideOptions.
 */
package com.gallarix.cryptocyrrency.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * Every override narrows its return type, so chained calls keep the GlideRequests and GlideRequest
 * types without casts at the call site.
 */
public class GlideRequests extends RequestManager {


    /**
     * The lifecycle and tree node are handed to the superclass unchanged, and this subclass keeps
     * no state of its own.
     */
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode,
                         @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // The value handed to the superclass is always a GlideOptions. An instance that already is
        // one is stored as given, while a plain RequestOptions, such as one set up with a
        // centre-crop transform, is merged into a fresh GlideOptions through apply.
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }

    @NonNull
    @Override
    public GlideRequests addDefaultRequestListener(RequestListener<Object> requestListener) {
        // The cast narrows the superclass result back to GlideRequests and would throw
        // ClassCastException if that result were some other RequestManager.
        return (GlideRequests) super.addDefaultRequestListener(requestListener);
    }

    @NonNull
    @Override
    public synchronized GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }

    @CheckResult
    @NonNull
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // resourceClass decides what the request decodes to, for example Bitmap.class for a bitmap
        // request. The request shares this manager's glide and context.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Bitmap> asBitmap() {
        // The cast holds only if the superclass builds the request through the overridden as(),
        // which returns a GlideRequest. The same applies to the other typed methods below.
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.asFile();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> download(@Nullable Object model) {
        // The model may be null, as the annotation allows, and the request produces a File.
        return (GlideRequest<File>) super.download(model);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> downloadOnly() {
        return (GlideRequest<File>) super.downloadOnly();
    }

    @NonNull
    @Override
    public synchronized GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
    }

    /**
     * Each public load overload picks its typed load_N by argument type: Bitmap goes to load_2,
     * Drawable to load_3, String to load_4, Uri to load_5, File to load_6, Integer to load_7, URL
     * to load_8, byte[] to load_9 and Object to load_10.
     */
    @CheckResult
    @NonNull
    @Override
    public Object load(@Nullable Bitmap bitmap) {
        return load_2(bitmap);
    }

    @CheckResult
    @NonNull
    @Override
    public Object load(@Nullable Drawable drawable) {
        return load_3(drawable);
    }

    @Deprecated
    @CheckResult
    @Override
    public Object load(@Nullable URL url) {
        return load_8(url);
    }

    @CheckResult
    @NonNull
    @Override
    public Object load(@Nullable Uri uri) {
        return load_5(uri);
    }

    @CheckResult
    @NonNull
    @Override
    public Object load(@Nullable String string) {
        return load_4(string);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load_9(@Nullable byte[] byteArray) {
        return (GlideRequest<Drawable>) super.load_9(byteArray);
    }

    @CheckResult
    @NonNull
    @Override
    public Object load(@Nullable File file) {
        return load_6(file);
    }

    @CheckResult
    @NonNull
    @Override
    public Object load(@DrawableRes @RawRes @Nullable Integer resourceId) {
        // resourceId may name either a drawable or a raw resource, as the annotations allow.
        return load_7(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public Object load(@Nullable byte[] model) {
        return load_9(model);
    }

    @CheckResult
    @NonNull
    @Override
    public Object load(@Nullable Object model) {
        // Java picks this overload by the static argument type, so a variable typed Object that
        // holds a String still goes to load_10 rather than load_4.
        return load_10(model);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load_5(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load_5(uri);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load_2(@Nullable Bitmap bitmap) {
        return (GlideRequest<Drawable>) super.load_2(bitmap);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load_3(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.load_3(drawable);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load_4(@Nullable String string) {
        return (GlideRequest<Drawable>) super.load_4(string);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load_6(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load_6(file);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load_7(@DrawableRes @RawRes @Nullable Integer resourceId) {
        return (GlideRequest<Drawable>) super.load_7(resourceId);
    }

    @Deprecated
    @CheckResult
    @Override
    public GlideRequest<Drawable> load_8(@Nullable URL url) {
        return (GlideRequest<Drawable>) super.load_8(url);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load_10(@Nullable Object o) {
        // o can be a model of any type, and the superclass decides how it is handled.
        return (GlideRequest<Drawable>) super.load_10(o);
    }

}
