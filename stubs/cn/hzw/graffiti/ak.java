// Stand-in for the drawing-board library's parameters, which no registry serves: a is the title,
// b the path of the image to draw on.
package cn.hzw.graffiti;

import android.os.Parcel;
import android.os.Parcelable;

public class ak implements Parcelable {
    public String a;
    public String b;

    public ak() {
    }

    protected ak(Parcel in) {
        a = in.readString();
        b = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(a);
        dest.writeString(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ak> CREATOR = new Creator<ak>() {
        @Override
        public ak createFromParcel(Parcel in) {
            return new ak(in);
        }

        @Override
        public ak[] newArray(int size) {
            return new ak[size];
        }
    };
}
