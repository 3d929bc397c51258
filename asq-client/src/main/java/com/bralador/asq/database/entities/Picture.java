/*
 * Picture metadata tied to a component through componentId, with file name, size, content type,
 * type and active values kept as plain fields. Its one derived value is getPictureFileName, which
 * joins the file name and the id into a single name.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.utils.StringUtils;

import java.io.Serializable;

public class Picture implements Serializable {
    private static final long serialVersionUID = 4776712671084405932L;
    private Long id;
    private Long componentId;
    private String fileName;
    private Long pictureSize;
    private String contentType;
    private Long pictureType;
    private Long pictureActive;

    /**
     * Leaves every field null; the setters fill them afterwards.
     */
    public Picture() {
    }

    /**
     * Assigns all seven fields as passed, with no checks on any of them.
     */
    public Picture(Long id,
                   Long componentId,
                   String fileName,
                   Long pictureSize,
                   String contentType,
                   Long pictureType,
                   Long pictureActive) {
        this.id = id;
        this.componentId = componentId;
        this.fileName = fileName;
        this.pictureSize = pictureSize;
        this.contentType = contentType;
        this.pictureType = pictureType;
        this.pictureActive = pictureActive;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getComponentId() {
        return componentId;
    }

    public void setComponentId(Long componentId) {
        this.componentId = componentId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Long getPictureSize() {
        return pictureSize;
    }

    public void setPictureSize(Long pictureSize) {
        this.pictureSize = pictureSize;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Long getPictureType() {
        return pictureType;
    }

    public void setPictureType(Long pictureType) {
        this.pictureType = pictureType;
    }

    public Long getPictureActive() {
        return pictureActive;
    }

    public void setPictureActive(Long pictureActive) {
        this.pictureActive = pictureActive;
    }

    /**
     * Builds fileName + '-' + id, so a fileName of "front.png" with id 42 gives "front.png-42";
     * when StringUtils.isEmpty reports the file name empty, the result is null.
     */
    public String getPictureFileName() {
        String name = null;
        if (!StringUtils.isEmpty(this.fileName)) {
            StringBuilder sb = new StringBuilder();
            // id must be set whenever fileName is non-empty, because id.toString() throws
            // NullPointerException on a null id.
            sb.append(this.fileName).append('-').append(this.id.toString());
            name = sb.toString();
        }
        return name;
    }
}
