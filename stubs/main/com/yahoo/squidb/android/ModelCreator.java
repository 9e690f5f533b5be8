// Stand-in for squidb (com.yahoo.squidb, not served by any registry): the Parcelable.Creator of a table model.
package com.yahoo.squidb.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

public class ModelCreator<T extends AndroidTableModel> implements Parcelable.Creator<T> {

    private final Class<T> modelClass;

    public ModelCreator(Class<T> modelClass) {
        this.modelClass = modelClass;
    }

    @Override
    public T createFromParcel(Parcel source) {
        try {
            T model = modelClass.newInstance();
            model.readFromParcel(source);
            return model;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public T[] newArray(int size) {
        return (T[]) Array.newInstance(modelClass, size);
    }
}
