/*
 * Wraps a native advert record behind lazily cached, synchronized getters. The record holds six
 * strings (title, text, url, phone, style, logId) and two string lists (disclaimers, tags). Built
 * from Java values, it checks the three required fields, creates the native copy and caches every
 * value. Built from a native handle or by deserializing, it caches nothing, and each getter pulls
 * its field from native code on first call and then keeps it. Each field's companion
 * is_initialized flag, not the value itself, records whether it was fetched, so null optional
 * fields are fetched only once as well.
 */
package com.yandex.mapkit.search;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yandex.runtime.NativeObject;
import com.yandex.runtime.bindings.Archive;
import com.yandex.runtime.bindings.Serializable;

import java.nio.ByteBuffer;
import java.util.List;

public class ObsoleteAdvert implements Serializable
{
    /**
     * Native counterpart read by every __Native getter and by saveNative.
     */
    private NativeObject nativeObject;
    private String title;
    private boolean title__is_initialized;
    private String text;
    private boolean text__is_initialized;
    private List<String> disclaimers;
    private boolean disclaimers__is_initialized;
    private String url;
    private boolean url__is_initialized;
    private String phone;
    private boolean phone__is_initialized;
    private String style;
    private boolean style__is_initialized;
    private String logId;
    private boolean logId__is_initialized;
    private List<String> tags;
    private boolean tags__is_initialized;

    /**
     * Argument order matches the public constructor. Six of the eight arguments are Strings, so
     * swapping two would compile and silently store values under the wrong fields.
     */
    private native NativeObject init(String title, String text, List<String> disclaimers, String url, String phone, String style, String logId, List<String> tags);

    /**
     * text, disclaimers and tags are required. title, url, phone, style and logId may be null.
     */
    public ObsoleteAdvert(@Nullable String title, @NonNull String text, @NonNull List<String> disclaimers, @Nullable String url, @Nullable String phone, @Nullable String style, @Nullable String logId, @NonNull List<String> tags)
    {
        this.title__is_initialized = false;
        this.text__is_initialized = false;
        this.disclaimers__is_initialized = false;
        this.url__is_initialized = false;
        this.phone__is_initialized = false;
        this.style__is_initialized = false;
        this.logId__is_initialized = false;
        this.tags__is_initialized = false;
        // Checks run before init, so a null required value throws IllegalArgumentException without
        // creating any native object.
        if (text == null) {
            throw new IllegalArgumentException("Required field \"text\" cannot be null");
        }
        if (disclaimers == null) {
            throw new IllegalArgumentException("Required field \"disclaimers\" cannot be null");
        }
        if (tags == null) {
            throw new IllegalArgumentException("Required field \"tags\" cannot be null");
        }
        this.nativeObject = init(title, text, disclaimers, url, phone, style, logId, tags);
        this.title = title;
        this.title__is_initialized = true;
        this.text = text;
        this.text__is_initialized = true;
        // The lists are kept by reference and not copied here, so getDisclaimers and getTags
        // return the caller's own instances.
        this.disclaimers = disclaimers;
        this.disclaimers__is_initialized = true;
        this.url = url;
        this.url__is_initialized = true;
        this.phone = phone;
        this.phone__is_initialized = true;
        this.style = style;
        this.style__is_initialized = true;
        this.logId = logId;
        this.logId__is_initialized = true;
        this.tags = tags;
        this.tags__is_initialized = true;
    }

    /**
     * All eight flags stay false, so every value comes from native code lazily, one field per
     * first getter call.
     */
    private ObsoleteAdvert(NativeObject nativeObject)
    {
        this.title__is_initialized = false;
        this.text__is_initialized = false;
        this.disclaimers__is_initialized = false;
        this.url__is_initialized = false;
        this.phone__is_initialized = false;
        this.style__is_initialized = false;
        this.logId__is_initialized = false;
        this.tags__is_initialized = false;
        this.nativeObject = nativeObject;
    }

    /**
     * Sets no native object. Here a reading serialize supplies one before getters can fetch.
     */
    public ObsoleteAdvert()
    {
        this.title__is_initialized = false;
        this.text__is_initialized = false;
        this.disclaimers__is_initialized = false;
        this.url__is_initialized = false;
        this.phone__is_initialized = false;
        this.style__is_initialized = false;
        this.logId__is_initialized = false;
        this.tags__is_initialized = false;
    }

    private native String getTitle__Native();
    @Nullable
    public synchronized String getTitle()
    {
        // The title is optional. A null returned by native code is cached like any other value,
        // because only the flag is checked.
        if (!this.title__is_initialized) {
            this.title = getTitle__Native();
            this.title__is_initialized = true;
        }
        return this.title;
    }

    private native String getText__Native();
    @NonNull
    public synchronized String getText()
    {
        if (!this.text__is_initialized) {
            this.text = getText__Native();
            this.text__is_initialized = true;
        }
        return this.text;
    }

    private native List<String> getDisclaimers__Native();
    @NonNull
    public synchronized List<String> getDisclaimers()
    {
        // The list returned by native code is cached and returned on every later call, so all
        // callers share that one instance.
        if (!this.disclaimers__is_initialized) {
            this.disclaimers = getDisclaimers__Native();
            this.disclaimers__is_initialized = true;
        }
        return this.disclaimers;
    }

    private native String getUrl__Native();
    @Nullable
    public synchronized String getUrl()
    {
        if (!this.url__is_initialized) {
            this.url = getUrl__Native();
            this.url__is_initialized = true;
        }
        return this.url;
    }

    private native String getPhone__Native();
    @Nullable
    public synchronized String getPhone()
    {
        if (!this.phone__is_initialized) {
            this.phone = getPhone__Native();
            this.phone__is_initialized = true;
        }
        return this.phone;
    }

    private native String getStyle__Native();
    @Nullable
    public synchronized String getStyle()
    {
        if (!this.style__is_initialized) {
            this.style = getStyle__Native();
            this.style__is_initialized = true;
        }
        return this.style;
    }

    private native String getLogId__Native();
    @Nullable
    public synchronized String getLogId()
    {
        if (!this.logId__is_initialized) {
            this.logId = getLogId__Native();
            this.logId__is_initialized = true;
        }
        return this.logId;
    }

    private native List<String> getTags__Native();
    @NonNull
    public synchronized List<String> getTags()
    {
        if (!this.tags__is_initialized) {
            this.tags = getTags__Native();
            this.tags__is_initialized = true;
        }
        return this.tags;
    }

    private static native NativeObject loadNative(ByteBuffer buffer);

    private native ByteBuffer saveNative();

    @Override
    public void serialize(Archive ar)
    {
        // When reading, the archive provides the buffer and loadNative rebuilds the native object.
        // When writing, the native state is exported with saveNative.
        if (ar.isReader()) {
            this.nativeObject = loadNative(ar.add((ByteBuffer)null));
        } else {
            ar.add(saveNative());
        }
    }

    public static String getNativeName()
    {
        return "yandex::maps::mapkit::search::ObsoleteAdvert";
    }
}
