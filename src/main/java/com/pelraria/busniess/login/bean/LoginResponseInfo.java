/*
 * Plain serializable model of a login reply: a top-level code and message, plus a nested DataBean
 * that holds the session fields, user info and VIP info. Field names keep the snake_case of the
 * reply keys. Nothing here parses or checks values, so every field stays null, or 0 for
 * register_bonus, until it is set.
 */
package com.pelraria.busniess.login.bean;

import java.io.Serializable;
import java.util.List;

public class LoginResponseInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds while the fields
     * stay compatible; changing it makes older serialized data unreadable.
     */
    private static final long serialVersionUID = 3890544218114566705L;
    /**
     * code is a String, so it must be compared with string equality, not as a number.
     */
    private String code;

    private DataBean data;
    private String message;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * DataBean groups the per-login payload; it and each nested bean carry their own
     * serialVersionUID because each class is serialized on its own.
     */
    public static class DataBean implements Serializable {

        private static final long serialVersionUID = -7175859102059576133L;

        /**
         * Flags such as first_login and have_invited are Strings rather than booleans, so callers
         * must compare their text themselves.
         */
        private String first_login;
        private String have_invited;
        private String invite_code;
        /**
         * login_token and tsid are stored exactly as given; no format is assumed or checked.
         */
        private String login_token;
        /**
         * register_bonus is the only primitive field, so it reads 0 rather than null when never
         * set.
         */
        private int register_bonus;
        private String tsid;
        /**
         * userinfo and vip_info are null until set, so callers reading nested fields must check
         * them first.
         */
        private UserinfoBean userinfo;
        private VipInfoBean vip_info;

        public String getFirst_login() {
            return first_login;
        }

        public String getHave_invited() {
            return have_invited;
        }

        public String getInvite_code() {
            return invite_code;
        }

        public String getLogin_token() {
            return login_token;
        }

        public int getRegister_bonus() {
            return register_bonus;
        }

        public String getTsid() {
            return tsid;
        }

        public UserinfoBean getUserinfo() {
            return userinfo;
        }

        public VipInfoBean getVip_info() {
            return vip_info;
        }

        public void setFirst_login(String first_login) {
            this.first_login = first_login;
        }

        public void setHave_invited(String have_invited) {
            this.have_invited = have_invited;
        }

        public void setInvite_code(String invite_code) {
            this.invite_code = invite_code;
        }

        public void setLogin_token(String login_token) {
            this.login_token = login_token;
        }

        public void setRegister_bonus(int register_bonus) {
            this.register_bonus = register_bonus;
        }

        public void setTsid(String tsid) {
            this.tsid = tsid;
        }

        public void setUserinfo(UserinfoBean userinfo) {
            this.userinfo = userinfo;
        }

        public void setVip_info(VipInfoBean vip_info) {
            this.vip_info = vip_info;
        }

        /**
         * Both VIP fields are strings. VipStatusManager reads keys of the same names from a
         * different reply and treats only "1" in is_member as a member.
         */
        public static class VipInfoBean implements Serializable {

            private static final long serialVersionUID = 2237864973236951134L;

            private String effective_date;
            private String is_member;

            public String getEffective_date() {
                return effective_date;
            }

            public String getIs_member() {
                return is_member;
            }

            public void setEffective_date(String effective_date) {
                this.effective_date = effective_date;
            }

            public void setIs_member(String is_member) {
                this.is_member = is_member;
            }
        }

        /**
         * Holds account identifiers plus a list of InfoBean entries, and the list may be null or
         * empty. getInfo returns the stored list itself, so changes made through it show in this
         * bean.
         */
        public static class UserinfoBean implements Serializable {

            private static final long serialVersionUID = 3309826671295286957L;

            private String accid;
            private String appellation;
            private List<InfoBean> info;
            private String mid;
            private String mobile;

            public String getAccid() {
                return accid;
            }

            public String getAppellation() {
                return appellation;
            }

            public List<InfoBean> getInfo() {
                return info;
            }

            public String getMid() {
                return mid;
            }

            public String getMobile() {
                return mobile;
            }

            public void setAccid(String accid) {
                this.accid = accid;
            }

            public void setAppellation(String appellation) {
                this.appellation = appellation;
            }

            public void setInfo(List<InfoBean> info) {
                this.info = info;
            }

            public void setMid(String mid) {
                this.mid = mid;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            /**
             * Describes one profile entry. Every field, including sex and usertype, is free text
             * with no range enforced here.
             */
            public static class InfoBean implements Serializable {
                private static final long serialVersionUID = 4045538689180477304L;

                private String accountname;
                private String createtime;
                private String figureurl;
                private String nickname;
                private String sex;
                private String usertype;

                public String getAccountname() {
                    return accountname;
                }

                public String getCreatetime() {
                    return createtime;
                }

                public String getFigureurl() {
                    return figureurl;
                }

                public String getNickname() {
                    return nickname;
                }

                public String getSex() {
                    return sex;
                }

                public String getUsertype() {
                    return usertype;
                }

                public void setAccountname(String accountname) {
                    this.accountname = accountname;
                }

                public void setCreatetime(String createtime) {
                    this.createtime = createtime;
                }

                public void setFigureurl(String figureurl) {
                    this.figureurl = figureurl;
                }

                public void setNickname(String nickname) {
                    this.nickname = nickname;
                }

                public void setSex(String sex) {
                    this.sex = sex;
                }

                public void setUsertype(String usertype) {
                    this.usertype = usertype;
                }
            }
        }
    }
}
