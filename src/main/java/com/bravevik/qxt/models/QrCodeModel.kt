/*
 * Builds and reads signed QR codes through the QR code service. generator sends a QR code bean to
 * the server and posts the reply to the card screen. extractQrCode accepts only an http(s) URL
 * that carries a signature, fetches the server's DSA public key, verifies the signature over the
 * URL with the signature removed, and only then parses the scene into a name-card or chat-group
 * code. Every extraction outcome that gets past the URL checks is posted to QrCodePresenter under
 * TYPE_QRCODE_EXTRACT.
 */
package com.bravevik.qxt.models

import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import android.webkit.URLUtil

import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.apis.IQrCodeService
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.QrCodeBak
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.models.builder.JsonRequestBodyBuilder
import com.bravevik.qxt.qrcode.QrCodeBase
import com.bravevik.qxt.qrcode.QrCodeChatGroup
import com.bravevik.qxt.qrcode.QrCodeNameCard
import com.bravevik.qxt.qrcode.QrCodePresenter
import com.bravevik.qxt.ui.mine.MineCardActiivity
import com.bravevik.qxt.utils.ToastUtils

import java.nio.charset.Charset
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

class QrCodeModel : BaseModel() {

    companion object {
        //算法
        private val ALGORIGTHM_KEY = "DSA"
        //签名算法
        private val SIGNATURE_ALGORITHM = "SHA1withDSA"
    }

    protected val service = ApiManager.retrofit.create(IQrCodeService::class.java)


    /**
     * 生成二维码
     */
    fun generator(qrCode:QrCodeBak){
        // The bean is serialized into a JSON request body, and the reply is posted unchanged to
        // MineCardActiivity under GENERATOR.
        service.generator(JsonRequestBodyBuilder(qrCode).build()).asApi(this){
            EventManager.post(Event(this, MineCardActiivity::class.java, SubType.GENERATOR, it))
        }
    }


    /**
     * 识别二维码
     */
    fun extractQrCode(qrcode: String): ApiSubscriber<*>? {
        // Anything that is not an http or https URL gets a toast and a null return, with no
        // network call, so callers must handle a null subscriber.
        if (!URLUtil.isHttpUrl(qrcode) && !URLUtil.isHttpsUrl(qrcode)) {
            ToastUtils.showToast("二维码格式不正确")
            return null
        }
        val uri = Uri.parse(qrcode)
        // Query decoding turns '+' into a space, which would corrupt the Base64 signature, so
        // spaces are turned back into '+'.
        val signature = uri.getQueryParameter("signature")?.replace(" ", "+")
        if (TextUtils.isEmpty(signature)) {
            ToastUtils.showToast("二维码格式不正确")
            return null
        }
        val qrcodeNoSignature = if (uri.queryParameterNames.size > 1) qrcode.replace("&signature=" + signature, "")
        else qrcode.replace("?signature=" + signature, "")
        return service.getPublicSignatureKey().asApi(this) {
            try {
                if (it.code == 200) {
                    // The key arrives as PEM text, so dropping the BEGIN/END lines and trimming
                    // leaves the Base64 body of an X.509 key.
                    val publicKey = it.data.replace("-----BEGIN PUBLIC KEY-----", "")
                            .replace("-----END PUBLIC KEY-----", "")
                    val publicKeyByte = Base64.decode(publicKey.trim(), Base64.DEFAULT)
                    val keyFactory = KeyFactory.getInstance(ALGORIGTHM_KEY)

                    val publicKeyspec = X509EncodedKeySpec(publicKeyByte)
                    val publickKey = keyFactory.generatePublic(publicKeyspec)
                    val signatureEncoded = Base64.decode(signature, Base64.DEFAULT)
                    val signetureForSign = Signature.getInstance(SIGNATURE_ALGORITHM)
                    signetureForSign.initVerify(publickKey)
                    signetureForSign.update(qrcodeNoSignature.toByteArray(Charset.forName("utf-8")))
                    // Verification runs over the UTF-8 bytes of the stripped URL. Only a valid
                    // signature lets the scene be parsed, and a failure is thrown so the catch
                    // below reports it.
                    if (signetureForSign.verify(signatureEncoded)) {
                        modelPost(this, QrCodePresenter::class.java, SubType.TYPE_QRCODE_EXTRACT, ApiResponse(200, it.msg, generateQrCode(uri)))
                    } else throw IllegalArgumentException("invalid qrcode signature")
                }else modelPost(this, QrCodePresenter::class.java, SubType.TYPE_QRCODE_EXTRACT, ApiResponse(it.code, it.msg, QrCodeBase()))
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure in this block, such as a malformed key, a bad signature, an unknown
                // scene or a non-numeric id, ends as code -1 with an empty QrCodeBase.
                modelPost(this, QrCodePresenter::class.java, SubType.TYPE_QRCODE_EXTRACT, ApiResponse(-1, "无效二维码", QrCodeBase()))
            }
        }
    }

    /**
     * Chooses the code type from the scene parameter: 'namecard' reads uId and 'chatgroup' reads
     * gId, each with timeOut as a Long. A missing or non-numeric value throws, and extractQrCode
     * catches it.
     */
    private fun generateQrCode(uri: Uri) = when (uri.getQueryParameter("scene")) {
        "namecard" -> QrCodeNameCard(uri.getQueryParameter("uId").toInt(),
                uri.getQueryParameter("timeOut").toLong())
        "chatgroup" -> QrCodeChatGroup(uri.getQueryParameter("gId").toInt(),
                uri.getQueryParameter("timeOut").toLong())
        else -> throw IllegalArgumentException("unknown qrcode scene " + uri.getQueryParameter("scene"))
    }


    /**
     * These ids are matched by receivers together with the target class of each event.
     */
    object SubType: BaseModel.SubType() {
        //生成二维码
        val GENERATOR = 1
        val TYPE_QRCODE_EXTRACT=2
    }
}
