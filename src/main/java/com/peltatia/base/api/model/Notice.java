/*
 * Carries the server's login notice between components as a Parcelable. The main constructor sets
 * every field, and writeToParcel writes them in declaration order. The Parcel constructor reads
 * them back in the same order by passing the reads as arguments to the main constructor.
 */
package com.peltatia.base.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/** The server's login notice. openLogin 0 stops the login; hasNotice 1 shows it. */
public class Notice implements Parcelable {
    public int code;
    public String message;
    public int openLogin;
    public int hasNotice;
    public String title;
    public int type;
    public String imageUrl;
    public String content;
    /**
     * start and end are written with writeLong, so they must be read with readLong in the same
     * slots.
     */
    public long start;
    public long end;

    public Notice(int code, String message, int openLogin, int hasNotice, String title, int type, String imageUrl,
                  String content, long start, long end) {
        this.code = code;
        this.message = message;
        this.openLogin = openLogin;
        this.hasNotice = hasNotice;
        this.title = title;
        this.type = type;
        this.imageUrl = imageUrl;
        this.content = content;
        this.start = start;
        this.end = end;
    }

    protected Notice(Parcel in) {
        // Arguments are evaluated left to right, so each read lines up with its matching write.
        // Adding a field means changing both lists at the same position.
        this(in.readInt(), in.readString(), in.readInt(), in.readInt(), in.readString(), in.readInt(), in.readString(),
                in.readString(), in.readLong(), in.readLong());
    }

    /** The login gate: 0 closed, 1 open. */
    public int getStatus() {
        return openLogin;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeInt(openLogin);
        dest.writeInt(hasNotice);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeString(imageUrl);
        dest.writeString(content);
        dest.writeLong(start);
        dest.writeLong(end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Notice> CREATOR = new Creator<Notice>() {
        @Override
        public Notice createFromParcel(Parcel in) {
            return new Notice(in);
        }

        @Override
        public Notice[] newArray(int size) {
            return new Notice[size];
        }
    };

    @Override
    public String toString() {
        // Leaves out code, message, type, imageUrl and the times, so logs show only the gate, the
        // flag and the text.
        return "Notice{openLogin=" + openLogin + ", hasNotice=" + hasNotice + ", title=" + title + ", content=" + content + "}";
    }
}
