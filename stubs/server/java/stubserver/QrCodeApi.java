/*
 * Stands in for the app's backend: the QR codes of name cards and chat groups
 * (apis/IQrCodeService.kt, models/builder/QrCode*UrlBuilder.kt, models/QrCodeModel.kt). One DSA key
 * pair signs them; getPub answers its public key as PEM. The generator draws (zxing core) an http
 * URL carrying the request's parameters and a Base64 SHA1withDSA signature over the URL without it.
 */
package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Collections;

final class QrCodeApi {

    private final Store store;
    private final KeyPair keys;

    QrCodeApi(Store store) {
        this.store = store;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
            // 1024 bits: the size that SHA1withDSA signs with
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    void register(Router r) {
        r.post("/api/QrCode/getPub", q -> publicKeyPem());
        r.get("/api/QrCode/generator", this::generate);
    }

    String publicKeyPem() {
        String b64 = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(keys.getPublic().getEncoded());
        return "-----BEGIN PUBLIC KEY-----\n" + b64 + "\n-----END PUBLIC KEY-----";
    }

    private Object generate(Req q) throws GeneralSecurityException, WriterException, IOException {
        q.me();
        String scene = q.need("scene");
        if (q.longOr("timeOut", -1) < 0) throw new Router.ApiError(400, "缺少参数 timeOut");
        if ("namecard".equals(scene)) store.user(q.integer("uId"));
        else if ("chatgroup".equals(scene)) ChatGroupApi.group(store, q.integer("gId"));
        else throw new Router.ApiError(400, "参数错误 scene");
        // The query as the app wrote it, so that the signed text is exactly what the scanner sees.
        StringBuilder query = new StringBuilder();
        for (String pair : q.exchange.getRequestURI().getRawQuery().split("&")) {
            if (pair.startsWith("access_token=") || pair.startsWith("signature=")) continue;
            query.append(query.length() == 0 ? "" : "&").append(pair);
        }
        String host = q.header("Host") == null ? StubServer.HOST + ":" + StubServer.PORT : q.header("Host");
        String url = "http://" + host + "/qrcode?" + query;
        Signature signer = Signature.getInstance("SHA1withDSA");
        signer.initSign(keys.getPrivate());
        signer.update(url.getBytes(StandardCharsets.UTF_8));
        String text = url + "&signature=" + Base64.getEncoder().encodeToString(signer.sign());
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 360, 360,
                Collections.singletonMap(EncodeHintType.MARGIN, 2));
        BufferedImage img = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) img.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Reply.status(200, "image/png", out.toByteArray());
    }
}
