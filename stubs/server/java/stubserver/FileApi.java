/*
 * Stands in for the app's backend: file uploads (apis/IFileManageService.kt, service/UploadIntentService.kt,
 * service/UploadImgIntentService.kt), the chunked upload (code 201 until the last chunk), and every
 * stored file served back under GET /<path>, with or without a token, as Glide and the downloads
 * load them.
 */
package stubserver;

import java.util.UUID;

final class FileApi {

    private final Store store;

    FileApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.post("/api/fileManage/addFile", this::addFile);
        r.post("/api/fileManage/getUploadKey", this::uploadKey);
        r.post("/api/fileManage/chunkUpload", this::chunk);
        r.fallback(this::serve);
    }

    /** A file part is stored; a url (of a finished chunked upload) is taken as it is. Answers the path. */
    private Object addFile(Req q) {
        q.me();
        Req.Upload file = q.upload("file");
        if (file != null) return store.storeFile(file.fileName, file.bytes);
        String url = q.need("url");
        if (!store.files.containsKey(url)) throw new Router.ApiError(500, "文件不存在");
        return url;
    }

    private Object uploadKey(Req q) {
        q.me();
        Store.ChunkUpload c = new Store.ChunkUpload();
        c.fileName = q.need("fileName");
        c.fileSize = q.longOr("fileSize", -1);
        c.chunkSize = q.longOr("chunkSize", -1);
        if (c.fileSize < 0 || c.chunkSize <= 0) throw new Router.ApiError(400, "参数错误");
        String key = UUID.randomUUID().toString().replace("-", "");
        store.chunkUploads.put(key, c);
        return key;
    }

    /** Appends one chunk: code 201 asks for the next one; after the last, 200 with the stored file's path. */
    private Object chunk(Req q) {
        q.me();
        String key = q.need("key");
        Store.ChunkUpload c = store.chunkUploads.get(key);
        if (c == null) throw new Router.ApiError(500, "上传已失效，请重新上传");
        Req.Upload file = q.upload("file");
        if (file == null) throw new Router.ApiError(400, "缺少参数 file");
        c.data.write(file.bytes, 0, file.bytes.length);
        if (c.data.size() < c.fileSize) return Reply.envelope(201, "继续上传", String.valueOf(c.data.size()));
        store.chunkUploads.remove(key);
        if (c.data.size() > c.fileSize) throw new Router.ApiError(500, "文件大小不符");
        String name = c.fileName.substring(Math.max(c.fileName.lastIndexOf('/'), c.fileName.lastIndexOf('\\')) + 1);
        return store.storeFile(name, c.data.toByteArray());
    }

    private Object serve(Req q) {
        Store.StoredFile f = store.files.get(q.path.substring(1));
        if (f == null) return Reply.status(404, "text/plain", new byte[0]);
        return Reply.status(200, f.contentType, f.bytes);
    }
}
