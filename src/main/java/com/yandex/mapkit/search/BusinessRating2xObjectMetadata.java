/*
 * Wraps a native rating record with three fields: a ratings count, a reviews count and an optional
 * score. Java callers read the fields through lazily cached getters. Built from Java values, the
 * record creates its native copy and caches all three values at once. Built from a native handle
 * or by deserializing, it caches nothing, and each getter fetches its field from native code on
 * first call and keeps it. Each value has a companion is_initialized flag, and serialize moves the
 * whole record as one opaque byte buffer.
 */
package com.yandex.mapkit.search;

import android.support.annotation.Nullable;

import com.yandex.runtime.NativeObject;
import com.yandex.runtime.bindings.Archive;
import com.yandex.runtime.bindings.Serializable;

import java.nio.ByteBuffer;

public class BusinessRating2xObjectMetadata implements Serializable
{
    /**
     * Native counterpart that every __Native getter and saveNative read from, so it has to be set
     * before a getter runs on a field that is not yet cached.
     */
    private NativeObject nativeObject;
    private int ratings;
    /**
     * False means the next getRatings call asks native code for the value. True means the ratings
     * field already holds it.
     */
    private boolean ratings__is_initialized;
    private int reviews;
    private boolean reviews__is_initialized;
    private Float score;
    private boolean score__is_initialized;

    private native NativeObject init(int ratings, int reviews, Float score);

    public BusinessRating2xObjectMetadata(int ratings, int reviews, @Nullable Float score)
    {
        this.ratings__is_initialized = false;
        this.reviews__is_initialized = false;
        this.score__is_initialized = false;
        // The native copy is made first. The Java values are then cached, so getters on this
        // instance never call back into native code.
        this.nativeObject = init(ratings, reviews, score);
        this.ratings = ratings;
        this.ratings__is_initialized = true;
        this.reviews = reviews;
        this.reviews__is_initialized = true;
        this.score = score;
        this.score__is_initialized = true;
    }

    /**
     * Wraps an existing native object with every flag false, so each getter loads its own value
     * lazily on first use.
     */
    private BusinessRating2xObjectMetadata(NativeObject nativeObject)
    {
        this.ratings__is_initialized = false;
        this.reviews__is_initialized = false;
        this.score__is_initialized = false;
        this.nativeObject = nativeObject;
    }

    /**
     * Leaves nativeObject unset. Here it is serialize with a reading archive that sets it before
     * getters fetch from it.
     */
    public BusinessRating2xObjectMetadata()
    {
        this.ratings__is_initialized = false;
        this.reviews__is_initialized = false;
        this.score__is_initialized = false;
    }

    private native int getRatings__Native();
    /**
     * Synchronized, so the flag check, the native fetch and the flag update happen as one step per
     * instance and no thread sees the flag set before the value.
     */
    public synchronized int getRatings()
    {
        if (!this.ratings__is_initialized) {
            this.ratings = getRatings__Native();
            this.ratings__is_initialized = true;
        }
        return this.ratings;
    }

    private native int getReviews__Native();
    public synchronized int getReviews()
    {
        if (!this.reviews__is_initialized) {
            this.reviews = getReviews__Native();
            this.reviews__is_initialized = true;
        }
        return this.reviews;
    }

    private native Float getScore__Native();
    /**
     * The score can be null both when passed in and when returned from native code. Only the flag
     * marks it as cached, so a null score is still fetched only once.
     */
    @Nullable
    public synchronized Float getScore()
    {
        if (!this.score__is_initialized) {
            this.score = getScore__Native();
            this.score__is_initialized = true;
        }
        return this.score;
    }

    private static native NativeObject loadNative(ByteBuffer buffer);

    private native ByteBuffer saveNative();

    @Override
    public void serialize(Archive ar)
    {
        // When reading, the archive fills the buffer and loadNative builds a fresh native object
        // from it. When writing, saveNative exports the current native state into the archive.
        if (ar.isReader()) {
            this.nativeObject = loadNative(ar.add((ByteBuffer)null));
        } else {
            ar.add(saveNative());
        }
    }

    public static String getNativeName()
    {
        return "yandex::maps::mapkit::search::BusinessRating2xObjectMetadata";
    }
}
