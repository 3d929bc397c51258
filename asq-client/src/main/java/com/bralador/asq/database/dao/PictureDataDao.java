/*
 * Image storage contract exposing path and directory strings, and creating or updating raw byte
 * data.
 */
package com.bralador.asq.database.dao;

public interface PictureDataDao {

    public String getImagePath();

    public String getImageDirectory();

    void create(String path, byte[] data);

    void update(String id, String uniqueId, byte[] data);
}
