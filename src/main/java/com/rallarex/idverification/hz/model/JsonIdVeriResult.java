/*
 * Models an id verification response with three parts: an array of card entries, a status message,
 * and an array of per-person entries whose item arrays hold content and description pairs. Every
 * type here exposes values through getters only.
 */
package com.rallarex.idverification.hz.model;

import java.io.Serializable;

public class JsonIdVeriResult implements Serializable
{
    private Cardsinfo[] cardsinfo;
    private Message message;

    private TnidInfo[] tnidInfo;

    public Cardsinfo[] getCardsinfo() {
        return cardsinfo;
    }

    public Message getMessage() {
        return message;
    }

    public TnidInfo[] getTnidInfo() {
        return tnidInfo;
    }

    /**
     * Declares no fields, so it has nothing to hold content that arrives under this key.
     */
    public class Cardsinfo {
    }

    public class Message {
        private int status;
        private String value;

        public int getStatus() {
            return status;
        }

        public String getValue() {
            return value;
        }
    }

    public class TnidInfo {

        /**
         * None of these three input fields has a getter, so nothing outside the class reads them
         * through this type.
         */
        private String inputTelephone;
        private String inputXm;
        private String inputZjhm;
        private Veritem[] veritem;

        public Veritem[] getVeritem() {
            return veritem;
        }
    }

        /**
         * Declared as an inner class of JsonIdVeriResult itself, not of TnidInfo, despite the
         * indentation, and TnidInfo refers to it as a sibling.
         */
        public class Veritem {
            private String content;
            private String desc;

            public String getContent() {
                return content;
            }

            public String getDesc() {
                return desc;
            }
        }
}
