/*
 * Describes one command: who sends it, who receives it, its name, priority, whether an answer is
 * needed, and whether it overrides an earlier command. The public constructor gives each new
 * header a random UUID as its command id. The private Parcel constructor restores the id that was
 * written, so a header keeps its identity across a process boundary. ackId and sourceId start
 * empty and are set later through their setters.
 */
package com.obbetia.framework.skysdk.schema;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * A command's header: sender and target URIs, command name, priority and flags. Each header gets
 * its own command id; the ack id stays empty until an answer sets it.
 */
public class SkyCmdHeader implements Parcelable {
    private String from;
    private String to;
    private String cmd;
    private Priority priority;
    private boolean needAck;
    private boolean override;
    private String cmdId;
    /**
     * These start as "" rather than null, so a header built by the public constructor never writes
     * null strings for them.
     */
    private String ackId = "";
    private String sourceId = "";

    public SkyCmdHeader(String from, String to, String cmd, Priority priority, boolean needAck, boolean override) {
        this.from = from;
        this.to = to;
        this.cmd = cmd;
        this.priority = priority;
        this.needAck = needAck;
        this.override = override;
        // Each header built here gets a fresh random UUID string; the Parcel constructor reads
        // back the stored id instead.
        this.cmdId = UUID.randomUUID().toString();
    }

    private SkyCmdHeader(Parcel in) {
        from = in.readString();
        to = in.readString();
        cmd = in.readString();
        // Priority travels as its ordinal, so both sides need the same enum order; an ordinal
        // outside 0..4 throws ArrayIndexOutOfBoundsException. For example, 2 reads back as MID.
        priority = Priority.values()[in.readInt()];
        // Booleans travel as ints, and any nonzero value reads back as true.
        needAck = in.readInt() != 0;
        override = in.readInt() != 0;
        cmdId = in.readString();
        ackId = in.readString();
        sourceId = in.readString();
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getCmd() {
        return cmd;
    }

    public Priority getPriority() {
        return priority;
    }

    public boolean isNeedAck() {
        return needAck;
    }

    public boolean isOverride() {
        return override;
    }

    public String getCmdId() {
        return cmdId;
    }

    public String getAckId() {
        return ackId;
    }

    public void setAckId(String ackId) {
        this.ackId = ackId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(from);
        out.writeString(to);
        out.writeString(cmd);
        // priority must be non-null when the header is written, since its ordinal is taken here.
        // The field order in this method must match the Parcel constructor exactly.
        out.writeInt(priority.ordinal());
        out.writeInt(needAck ? 1 : 0);
        out.writeInt(override ? 1 : 0);
        out.writeString(cmdId);
        out.writeString(ackId);
        out.writeString(sourceId);
    }

    public static final Creator<SkyCmdHeader> CREATOR = new Creator<SkyCmdHeader>() {
        @Override
        public SkyCmdHeader createFromParcel(Parcel in) {
            return new SkyCmdHeader(in);
        }

        @Override
        public SkyCmdHeader[] newArray(int size) {
            return new SkyCmdHeader[size];
        }
    };
}
