/*
 * Defines plain holder classes for UDB protocol replies. UdbProto is the base: getUri names the
 * kind of packet an object holds and getResCode gives its result, with defaults of
 * INVALID_PROTOCOL_VALUE and 0. The key-exchange and transport acks override getUri and turn their
 * integer results into enums through their own valueOf. The login, captcha, jump-token and SMS
 * replies keep their text fields as raw byte arrays, and LoginData, PPicCodeLoad and JumpToken
 * print those fields through CommonUtils.byteToString.
 */
package com.yy.android.udbopensdk.parser;

import com.yy.android.udbopensdk.utils.CommonUtils;

import java.util.List;

/**
 * 用于转码的协议集合
 */
public class UdbProtoParser {
    /**
     * Udb 协议基类
     */
    public static class UdbProto   implements IProto  {
        /**
         * 协议Uri
         */
        public enum Type {
            INVALID_PROTOCOL_VALUE,         // 非法协议
            EXCHANGE_KEY_ACK,                  // UDB签名协议
            COM_TRANS_MSG_ACK,          //UDB明文协议
        }

        /**
         * 获取协议Uri
         *
         * @return 协议Uri
         */
        public Type getUri() {
            // This default is inherited unchanged by PPicCodeLoad, JumpToken, GetPicCodeRep and
            // UDBSendSmscodeRes, and UdbLoginRes returns the same value explicitly, so only the
            // two ack classes report a distinct uri.
            return Type.INVALID_PROTOCOL_VALUE;
        }

        public int getResCode(){
            // Only UdbLoginRes overrides this; every other subclass reports 0 no matter what
            // result field it carries.
            return 0;
        }
    }

    /**
     * UDB交换密钥协议 响应<br></br>
     */
    public static class ExchangeKeyAck extends UdbProto {
        public static enum Result {
            SUCCESS,
            UNKNOWN_ERROR,
            INVALID_REQ;

            /**
             * Maps the wire value to a constant in declaration order, 0 to 2; any other value
             * returns null, so the result field has to be null-checked before use.
             */
            public static Result valueOf(int value) {
                switch (value) {
                    case 0:
                        return SUCCESS;
                    case 1:
                        return UNKNOWN_ERROR;
                    case 2:
                        return INVALID_REQ;
                    default:
                        return null;
                }
            }
        }

        public Result result;

        public byte[] encrypted_rc4_key;	// UDB返回经公钥加密的RC4 key

        public Type getUri() {
            return Type.EXCHANGE_KEY_ACK;
        }
    }

    public static class TransMsgAck extends UdbProto{
        public static enum Result {
            SUCCESS,
            INVALID_PARAM,
            TIMEOUT,
            SYSTEM_ERR;

            /**
             * Same scheme with four values, 0 to 3: for example, 2 gives TIMEOUT and 7 gives null.
             */
            public static Result valueOf(int value) {
                switch (value) {
                    case 0:
                        return SUCCESS;
                    case 1:
                        return INVALID_PARAM;
                    case 2:
                        return TIMEOUT;
                    case 3:
                        return SYSTEM_ERR;
                    default:
                        return null;
                }
            }
        }

        public Result result;	//telecom server返回的result
        public byte[] trans_msg;	//non-hash encrypted with udb's AES key

        public Type getUri() {
            return Type.COM_TRANS_MSG_ACK;
        }
    }


    public static class UdbLoginRes extends UdbProto{
        /** 登录结果 */
        public Integer resCode;
        /** rc4加密//输入时保持兼容为出现nextNeeds 合并等测试 */
        public byte[] context;
        /** 如果有其他的验证：如短信、动态、图片、全部验证完后可登录成功，没返回 */
        public byte[] nextNeed;
        /** 出错描述 */
        public byte[] reason;
        /** 2(需要动态登录)返回的验证方式 */
        public Integer dynamicStra;
        /** 加密*/
        public LoginData _login_data;
        public List<JumpToken> _jump_tokens;

        /** 额外的信息column = info  预留字段*/
        public byte[] extension;


        public Type getUri() {
            return Type.INVALID_PROTOCOL_VALUE;
        }
        /**
         * Overrides the base default of 0 with the code from the login reply.
         */
        public int getResCode(){
            return resCode;
        }
    }

    /**
     * The ids are boxed Long values, so an absent id stays null and prints as "null" in toString
     * rather than 0.
     */
    public static class LoginData {
        /** yyuid */
        public Long _yyuid;
        /** yyid */
        public Long _yyid;
        /**  长号 */
        public Long _udbuid;
        /** 通行证id */
        public byte[] _passport;

        // 动态
        public byte[] _accessToken;
        public byte[] _accountInfo;
        public byte[] _mobile_mask;

        @Override
        public String toString(){

            String format = " _yyuid = %s , _yyid = %s , _udbuid = %s ,_passport = %s,_accessToken = %s,_accountInfo = %s , _mobile_mask = %s";

            // An absent byte field prints as empty; bytes are decoded with the platform default
            // charset.
            return String.format(format,_yyuid,_yyid,_udbuid,CommonUtils.byteToString(_passport),CommonUtils.byteToString(_accessToken),
                                 CommonUtils.byteToString(_accountInfo),CommonUtils.byteToString(_mobile_mask));
        }
    }

    /**
     * Picture captcha reply whose _pic_code holds the image bytes; it does not override getUri, so
     * it reports INVALID_PROTOCOL_VALUE.
     */
    public static class PPicCodeLoad extends UdbProto{
        /** 验证码图像id   符串；var pic_id_ website_url:<string> */
        public byte[] _pic_id;
        /** strImg 验证码图像base 64后的图像内容 */
        public byte[] _pic_code;

        public byte[] _reason;

        @Override
        public String toString(){

            String format = " _pic_id = %s , _reason = %s" ;

            // Leaves out the image bytes; an absent pic id or reason prints as empty.
            return String.format(format,CommonUtils.byteToString(_pic_id),CommonUtils.byteToString(_reason));
        }
    }



    /**
     * One entry of UdbLoginRes._jump_tokens; _result is boxed, so a missing result prints as
     * "null".
     */
    public static class JumpToken extends UdbProto{
        public byte[] _appid;
        /** jump_token */
        public byte[] _token;
        /** 结果 0 成功*/
        public Integer _result;
        /** 描述 有结果描述不为0时有返回 */
        public byte[] _reason;

        @Override
        public String toString(){

            String format = " _appid = %s , _token = %s ,_result = %s, _reason = %s";

            // A null reason, which is normal when the result is 0, prints as empty.
            return String.format(format,CommonUtils.byteToString(_appid),CommonUtils.byteToString(_token),_result,CommonUtils.byteToString(_reason));
        }
    }

    /**
     * Plain holder with no toString and no getResCode override, so getResCode returns the base 0
     * whatever uRes holds.
     */
    public static class GetPicCodeRep extends UdbProto{
        /** 验证码图像id   符串；var pic_id_ website_url:<string> */
        public byte[] strSeq;
        /** internal_id 会自生添加内部编号，用于搜寻*/
        public byte[] strInternalId;
        /** strImg 验证码图像base 64后的图像内容 */
        public byte[] strImg;
        /** 0 表示成功,其它：失败，当失败时，图片返回为空<uint> */
        public Integer uRes;
    }

    /**
     * Like GetPicCodeRep, it inherits getResCode, so the status in _rescode is not returned by it
     * and must be read from the field directly.
     */
    public static class UDBSendSmscodeRes extends UdbProto{
        public byte[] _reason;
        /** varurl主域名：<string> */
        public byte[] _context;
        /** 如果有其他的验证：如短信、动态、图片等 */
        public byte[] _extension;
        /** 错误描述 0 正确*/
        public Integer _rescode;
    }
}
