/*
 * Ranking page: a list of rows with position, rating values, account and level, plus a result
 * number.
 */
package ru.quarorel.chgkonline.server.model.response;

import java.io.Serializable;
import java.util.ArrayList;

import ru.quarorel.chgkonline.model.Account;

public class GetRankingResponse extends BaseResponse {
    public ArrayList<Ranking> objects;
    public int result;

    public static class Ranking implements Serializable {
        public String rownum;
        public String rating;
        /**
         * rating_month, rating_month1 and rating_month2 use the same names as Raiting's sort keys,
         * without the minus sign.
         */
        public String rating_month;
        public String rating_month1;
        public String rating_month2;
        public Account account;
        public ThemesResponse.Level level;
    }


}
