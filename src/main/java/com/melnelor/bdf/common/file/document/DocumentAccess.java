/*
 * Contract for reading documents by id or by path, where a path is given whole or as folder path
 * plus name; results come back as untyped Object.
 */
package com.melnelor.bdf.common.file.document;

public interface DocumentAccess {
    public Object loadById(String id);

    public Object loadByPath(String folderPath, String name);

    public Object loadByPath(String path);

    public Object getById(String id);

    public Object getByPath(String folderPath, String name);

    public Object getByPath(String path);
}
