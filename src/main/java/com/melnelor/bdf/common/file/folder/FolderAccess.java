/*
 * Contract for a folder store: folders are created, looked up, renamed and deleted by id or by
 * path, where a path is passed whole or as parent path plus name, and documents are attached to or
 * detached from a folder by their ids. Lookups come in load and get variants, along with parent
 * and sub-folder queries. Results are untyped Object or List<?>, so the concrete types are left to
 * implementations.
 */
package com.melnelor.bdf.common.file.folder;

import java.util.List;

public interface FolderAccess {
    /**
     * 添加文件夹
     */
    public Object add(String parentId, String name);

    public Object addByPath(String parentPath, String name);

    public Object add(String name);

    /**
     * 查询文件夹
     */
    public Object loadById(String folderId);

    public Object loadByPath(String parentPath, String name);

    public Object loadByPath(String path);

    public Object getById(String folderId);

    public Object getByPath(String parentPath, String name);

    public Object getByPath(String path);

    public Object findParentById(String folderId);

    public Object findParentByPath(String path);

    public List<?> findSubFoldersById(String folderId);

    public List<?> findSubFoldersByPath(String path);

    /**
     * 重命名文件夹
     */
    public Object modifyNameById(String folderId, String newName);

    public Object modifyNameByPath(String parentPath, String oldName, String newName);

    public Object modifyNameByPath(String path, String newName);

    /**
     * 删除文件夹
     */
    public void deleteById(String folderId);

    public void deleteByPath(String parentPath, String name);

    public void deleteByPath(String path);

    /**
     * 添加文档到指定文件夹
     */
    public void linkDoc(String folderId, String docId);

    /**
     * 从指定文件夹中移除指定文件
     */
    public void unlinkDoc(String folderId, String docId);
}
