/*
 * Static helpers that turn request parameter maps into a URL-encoded query string or JSON text,
 * optionally Base64-encoded, and that compute hex digests (MD5, SHA family, HmacSHA256). They also
 * encrypt a password with RSA under an embedded public key, check strings, and parse JSON into a
 * map. No state is shared, so calls can be made in any order. The digest helpers funnel through
 * calculate, md5ThenBase64 builds on md5(String), hmacSha256AndBase64 reuses bytesToHexString, and
 * encryptPassword obtains its key from getPublicKey.
 */
package com.lormevel.sdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来组装字符串的工具类
 *
 */
public class SDKStringUtil {

    /**
     * 构造接口请求的参数
     *
     * @param param 非空参数
     * @return 组装好的字符串
     */
    public static String buildParamString(final Map<String, String> param) {
        // Pairs are joined as key=value with "&" in the map's own iteration order; only values are
        // URL-encoded, so {a:"x y"} yields "a=x+y", and a null or empty map yields "".
        StringBuilder builder = new StringBuilder();
        if (param != null && param.size() > 0) {
            boolean first = true;
            for (String key : param.keySet()) {
                if (first) {
                    first = false;
                } else {
                    builder.append("&");
                }
                try {
                    builder.append(key).append("=").append(URLEncoder.encode(
                            param.get(key), SDKConstant.SDK_API_ENCODING.displayName()));
                } catch (UnsupportedEncodingException e) {
                    // The checked encoding exception is rethrown unchecked, so callers never see a
                    // partial string.
                    throw new RuntimeException(e);
                }
            }
        }
        return builder.toString();
    }

    /**
     * 构造接口请求的参数 然后base64
     *
     * @param param 非空参数
     * @return 组装好的字符串
     */
    public static String buildParamStringThenBase64(final Map<String, String> param) {
        StringBuilder builder = new StringBuilder();
        if (param != null && param.size() > 0) {
            boolean first = true;
            for (String key : param.keySet()) {
                if (first) {
                    first = false;
                } else {
                    builder.append("&");
                }
                try {
                    builder.append(key).append("=").append(URLEncoder.encode(
                            param.get(key), SDKConstant.SDK_API_ENCODING.displayName()));
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // The query text is Base64-encoded on a single line (NO_WRAP); an empty map gives the
        // encoding of no bytes, which is "".
        byte[] result = Base64.encode(builder.toString().getBytes(), Base64.NO_WRAP);
        // Base64 output is plain ASCII, so decoding it with the SDK encoding keeps the characters
        // unchanged.
        return new String(result, SDKConstant.SDK_API_ENCODING);
    }

    /**
     * 构造接口请求的参数(Json字符串)
     *
     * @param params 非空参数
     * @return 组装好的字符串
     */
    public static String buildParamJsonString(final Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null && params.size() > 0) {
            // An empty or null map skips this step and returns "" rather than "{}".
            JSONObject object = new JSONObject(params);
            builder.append(object);
        }
        return builder.toString();
    }

    /**
     * 构造接口请求的参数(Json字符串) 然后base64
     *
     * @param params 非空参数
     * @return 组装好的字符串
     */
    public static String buildParamJsonStringThenBase64(final Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null && params.size() > 0) {
            JSONObject object = new JSONObject(params);
            builder.append(object);
        }
        // Same JSON text as buildParamJsonString, then Base64 without line breaks; an empty map
        // still ends up as "".
        byte[] result = Base64.encode(builder.toString().getBytes(), Base64.NO_WRAP);
        return new String(result, SDKConstant.SDK_API_ENCODING);
    }

    /**
     * 字节数组转十六进制字符串
     *
     * @param arrB 字节数组
     * @return 十六进制字符串，数组为空时返回 null
     */
    public static String bytesToHexString(final byte[] arrB) {
        // 每个byte用两个字符才能表示，所以字符串的长度是数组长度的两倍
        StringBuilder sb = new StringBuilder("");
        // Null or empty input returns null, not "". Each byte is masked to 0..255 first, so -1
        // becomes "ff" and 10 becomes "a", padded to "0a".
        if (arrB != null && arrB.length > 0) {
            int iLen = arrB.length;
            for (int i = 0; i < iLen; i++) {
                String str = Integer.toHexString(arrB[i] & 0xFF);
                if (str.length() < 2) {
                    sb.append(0);
                }
                sb.append(str);
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * 应用不同的消息摘要算法生成数据的摘要
     *
     * @param data      原始数据
     * @param algorithm 算法名称
     * @return 摘要字符串
     */
    public static String calculate(final byte[] data, final String algorithm) {
        // Empty data is never hashed and returns "" directly.
        if (data == null || data.length == 0) {
            return "";
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            byte[] digest = messageDigest.digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte d : digest) {
                // %02x prints each byte as two unsigned hex digits, so a 16-byte MD5 digest
                // becomes 32 characters.
                sb.append(String.format("%02x", d));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // ignore
        }
        // An unknown algorithm also returns "", the same value as empty input.
        return "";
    }

    /**
     * RSA加密
     *
     * @return RSA加密后的字符串
     */
    public static String encryptPassword(String password) {
        // Holds the ciphertext of the most recently encrypted block.
        byte[] decoded = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // The key text is parsed again on every call through getPublicKey.
            cipher.init(Cipher.ENCRYPT_MODE, getPublicKey("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnJp0WwdzfGdnMc7+5IZ0\nMPQC8sDpQwsCClW0qlc8+bV9lw43Srwb18atd/qor/6MuUXfFrDrNJ/W54YWMUhz\n3JTZiESCP68Vg5Q28taW5mIOXOqBLJPFqzyfk5ZrRsu+8B7dVKSRCcI3lgnd2DE5\nrGvNeJQfL+fWqjZf4k2hxt9E/hKebYLRudZeh4JQv3sYANG4uYbVf7shc3r2L4GU\nM6YP3wZFrLuUBDgYjgsMlVXNk5HIf+8RbbAlc3CcdHUo7yUCsmk0Zo02SfIzlTik\nHWOMOwkJCGJ1DRXTYOrzBBJrd0zqutY+qgB8oxhvIb8Bug/Ieu33hvaxFqWwkrWv\nmQIDAQAB"));
            // 流对象，将每个加密块的数据写入该对象
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            // 加密块大小为117字节
            // 如果明文长度大于模长-11则要分组加密
            // RSA算法的加密结果要小于RSA的模
            byte[] buf = new byte[117];
            // buf用于缓存块
            // in为待加密的流
            byte[] passwordByte = password.getBytes();
            // The password bytes are read in chunks of up to 117 bytes, and each chunk is
            // encrypted on its own. A 130-byte password gives chunks of 117 and 13 bytes, so two
            // ciphertext blocks are concatenated. A null password throws inside the try and ends
            // in null.
            final InputStream in = new ByteArrayInputStream(passwordByte);
            int bufl;
            // bufl用于表示buf中的有效位数
            while ((bufl = in.read(buf)) != -1) {
                // 如果是满块，则直接对buf加密得到decoded，否则把buf的有效位拷贝到新的数组tmp中，然后对其加密得到decoded
                byte[] tmp = null;
                // A full chunk is encrypted straight from buf; a shorter last chunk is copied so
                // that stale bytes beyond bufl are not encrypted.
                if (117 == bufl) {
                    tmp = buf;
                } else {// 此时说明bufl小于块大小，而且已经到了流的末尾
                    tmp = new byte[bufl];
                    for (int i = 0; i < bufl; i++) {
                        tmp[i] = buf[i];
                    }
                }
                // doFinal finishes one block and resets the cipher, so the same instance serves
                // the next chunk.
                decoded = cipher.doFinal(tmp);
                // 将加密后的每块字节数组写入流中，等待最后的字节数组生成
                bout.write(decoded);
            }
            byte[] results = bout.toByteArray();
            // An empty password reads nothing, so the result is the Base64 of zero bytes, "".
            return Base64.encodeToString(results, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, whether from key parsing, the cipher or a null password, makes the
            // method return null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从Base64字符串生成RSA公钥
     *
     * @param publicKeyText 公钥文本
     * @return 公钥
     */
    public static PublicKey getPublicKey(String publicKeyText)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] publicKeyt = Base64.decode(publicKeyText, Base64.NO_WRAP);
        // The decoded bytes are treated as an X.509 SubjectPublicKeyInfo structure for an RSA key.
        X509EncodedKeySpec x509 = new X509EncodedKeySpec(publicKeyt);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(x509);
        return publicKey;
    }

    /**
     * MD5(并取中间段)
     *
     * @param data     原始数据
     * @param shortMd5 是否取中间段
     * @return 摘要字符串
     */
    public static String md5(final byte[] data, final boolean shortMd5) {
        String md5str = calculate(data, "MD5");
        // Keeps hex characters 8 to 23, the middle 16 of the 32. The isEmpty check stops substring
        // from failing when calculate returned "".
        return shortMd5 && !md5str.isEmpty() ? md5str.substring(8, 24) : md5str;
    }

    /**
     * MD5
     *
     * @param data 原始数据
     * @return 摘要字符串
     */
    public static String md5(final byte[] data) {
        return md5(data, false);
    }

    /**
     * Get md5 value of the input.
     *
     * @param string Any string.
     * @return Hex string.
     */
    public static String md5(String string) {
        // Null or empty text returns ""; otherwise the output is 32 lowercase hex characters, in
        // the same format as md5(byte[]).
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                String part = Integer.toHexString(b & 0xFF);
                if (part.length() == 1) {
                    part = "0" + part;
                }
                hex.append(part);
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * sha1
     *
     * @param data 原始数据
     * @return 返回计算后的数据
     */
    public static String sha1(final byte[] data) {
        return calculate(data, "SHA-1");
    }

    /**
     * sha256
     *
     * @param data 原始数据
     * @return 返回计算后的数据
     */
    public static String sha256(final byte[] data) {
        return calculate(data, "SHA-256");
    }

    /**
     * sha512
     *
     * @param data 原始数据
     * @return 返回计算后的数据
     */
    public static String sha512(final byte[] data) {
        return calculate(data, "SHA-512");
    }

    /**
     * 判断是否为空
     *
     * @param input 字符串
     * @return 是否为空
     */
    public static boolean isNullOrEmpty(String input) {
        // Whitespace-only text counts as empty, e.g. "  " gives true.
        return input == null || input.trim().isEmpty();
    }

    /**
     * 判断是否为空或为 Unknown
     *
     * @param input 字符串
     * @return 是否为空或为 Unknown
     */
    public static boolean isNullOrEmptyOrUnknown(String input) {
        // The match against the unknown mark is exact and case-sensitive, and it compares the
        // untrimmed input.
        return input == null || input.trim().isEmpty() || input.equals(SDKConstant.GAME_SDK_UNKNOWN_MARK);
    }

    /**
     * 判断 String 是否是数字
     *
     * @param str 待检查的字符串
     * @return 是否是数字
     */
    public static boolean isNumeric(String str) {
        // At least one ASCII digit is required, so "" gives false, and "-1" and "1.5" are
        // rejected.
        Pattern pattern = Pattern.compile("[0-9]+");
        return pattern.matcher(str).matches();
    }

    /**
     * 对输入的密码进行合法性检查
     *
     * @param passWord 密码
     * @return 密码是否非法
     */
    public static boolean isPasswordInValid(String passWord) {
        if (passWord == null) {
            return true;
        }
        if (passWord.equals("")) {
            return true;
        }
        // Returns true when the password is invalid. The length checks exit early, but the regex
        // alone enforces 6 to 15 letters or digits: "abc12" fails on length, "abc_123" on the
        // underscore.
        if (passWord.length() < 6) {
            return true;
        }
        if (passWord.length() > 15) {
            return true;
        }
        if (!passWord.matches("^[0-9A-Za-z]{6,15}$")) {
            return true;
        }
        return false;
    }

    /**
     * 格式化字符串
     *
     * @param format 语句
     * @param args   具体参数
     * @return 格式化语句
     */
    public static String formatString(String format, Object... args) {
        // Locale.US keeps the output stable across devices, e.g. %.2f of 1.5 gives "1.50" and not
        // "1,50".
        return String.format(Locale.US, format, args);
    }

    /**
     * md5ThenBase64
     *
     * @return md5后再base64编码的字符串
     */
    public static String md5ThenBase64(String password) {
        if (isNullOrEmpty(password)) {
            return "";
        }
        // Encodes the 32-character hex text, not the raw digest, so the result is always 44 Base64
        // characters.
        byte[] md5 = md5(password).getBytes();
        return Base64.encodeToString(md5, Base64.NO_WRAP);
    }

    /**
     * 根据JsonString转Map
     *
     * @param json Json字符串
     * @return 转换后的Map，解析失败时返回 null
     */
    public static Map<String, String> getJsonToMap(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> iterator = jsonObject.keys();
            // Invalid JSON returns null. Every value is read with getString, so numbers and
            // booleans become their text form.
            Map<String, String> map = new HashMap<>();
            String key = null;
            while (iterator.hasNext()) {
                key = iterator.next();
                map.put(key, jsonObject.getString(key));
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 用HmacSHA256做摘要然后BASE64编码
     *
     * @param signStr  封装好的字符串
     * @param secretKey 密钥
     */
    public static String hmacSha256AndBase64(String signStr, String secretKey) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");

            byte[] secretKeyBytes = secretKey.getBytes(SDKConstant.SDK_API_ENCODING);
            byte[] signByte = signStr.getBytes();
            mac.init(new SecretKeySpec(secretKeyBytes, 0, secretKeyBytes.length, "HmacSHA256"));
            // The 32-byte MAC becomes 64 hex characters, and Base64 of that text gives 88
            // characters.
            String str = bytesToHexString(mac.doFinal(signByte));
            return isNullOrEmpty(str) ? "" : Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
        }
        // An unavailable algorithm or a rejected key returns "".
        return "";
    }

}
