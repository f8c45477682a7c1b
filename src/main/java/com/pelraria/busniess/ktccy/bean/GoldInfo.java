/*
 * Serializable response wrapper for a balance query: an integer status code, a message, and a
 * DataBean with balances and totals. It has only getters and setters, and nothing here checks the
 * values.
 */
package com.pelraria.busniess.ktccy.bean;

import java.io.Serializable;

public class GoldInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps instances that were serialized earlier readable after
     * compatible changes to the class.
     */
    private static final long serialVersionUID = -6504260083854859627L;
    /**
     * An int here, unlike the string codes compared with 0 elsewhere in this package.
     */
    private int code;
    private String message;
    private DataBean data;


    public int getCode() {
        return code;
    }


    public DataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 686113134161394450L;
        private int bonus_balance;
        private int diamond_balance;
        /**
         * The only fractional amount; the other counters are ints.
         */
        private double all_money;
        private int today;
        private int all;


        public int getAll() {
            return all;
        }

        public double getAll_money() {
            return all_money;
        }

        /**
         * getBalance and setBalance read and write bonus_balance; no accessor carries that field's
         * own name.
         */
        public int getBalance() {
            return bonus_balance;
        }

        public int getDiamond_balance() {
            return diamond_balance;
        }

        public int getToday() {
            return today;
        }

        public void setAll(int all) {
            this.all = all;
        }

        public void setAll_money(double all_money) {
            this.all_money = all_money;
        }

        public void setBalance(int bonus_balance) {
            this.bonus_balance = bonus_balance;
        }

        public void setDiamond_balance(int diamond_balance) {
            this.diamond_balance = diamond_balance;
        }

        public void setToday(int today) {
            this.today = today;
        }
    }
}
