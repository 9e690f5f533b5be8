// Stand-in for squidb (com.yahoo.squidb, not served by any registry): a table model that is Parcelable (its
// read and set values travel as ContentValues).
package com.yahoo.squidb.android;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.data.ValuesStorage;

public abstract class AndroidTableModel extends TableModel implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(values == null ? null : values.getContentValues(), flags);
        dest.writeParcelable(setValues == null ? null : setValues.getContentValues(), flags);
    }

    void readFromParcel(Parcel source) {
        ContentValues read = source.readParcelable(ContentValues.class.getClassLoader());
        ContentValues set = source.readParcelable(ContentValues.class.getClassLoader());
        values = read == null ? null : new ValuesStorage(read);
        setValues = set == null ? null : new ValuesStorage(set);
    }
}
