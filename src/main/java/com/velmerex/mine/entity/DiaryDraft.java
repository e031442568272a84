/*
 * Serializable holder for a diary draft, keyed by an int id, with title, content, images, creation
 * time and visibility stored as strings.
 */
package com.velmerex.mine.entity;

import java.io.Serializable;

public class DiaryDraft implements Serializable {
    public int id;
    public String diaryTitle;
    public String diaryContent;
    public String imageArr;
    public String createtime;
    public String visitable;

    public DiaryDraft(int _id, String _diaryTitle, String _diaryContent, String _imageArr, String _createTime, String _visitable) {
        id = _id;
        diaryTitle = _diaryTitle;
        diaryContent = _diaryContent;
        imageArr = _imageArr;
        createtime = _createTime;
        visitable = _visitable;
    }

    /**
     * The no-argument constructor leaves id at 0 and every string field null.
     */
    public DiaryDraft() {

    }
}
