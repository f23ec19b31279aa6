/*
 * Mutable record of one download thread's share of a file: the positions it covers, how much of
 * that range is done, and the local path. Its toString leaves out the path.
 */
package com.valrara.beautiful.download;

public class PieceInfo {

    public long threadId;// 线程id
    public long startPos;// 开始位置
    public long endPos;// 结束位置
    public long completeSize;// 完成度
    public String path;

    public PieceInfo(long threadId, long startPos, long endPos,
                     long completeSize, String path) {
        this.threadId = threadId;
        this.startPos = startPos;
        this.endPos = endPos;
        this.completeSize = completeSize;
        this.path = path;
    }

    @Override
    public String toString() {
        return "PieceInfo [threadId=" + threadId + ", startPos=" + startPos
                + ", endPos=" + endPos + ", completeSize=" + completeSize + "]";
    }
}
