package ru.quarorel.chgkonline.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;

import ru.quarorel.chgkonline.server.model.response.ThemesResponse;

/**
 * Row in the games list; it holds only summary fields.
 */
public class GameQuestionList implements Serializable {

    public int id;
    public int user_score;
    public int author_score;
    public String created_at;
    public String tourney; //id турнира, если игра началась с него

    public boolean is_server;
    public boolean is_sync;
    public boolean is_sport;
    public boolean is_pro;

    public ThemesResponse.ItemTheme theme;
    /**
     * Client-side flag that the JSON mapping skips, so it is never read from the server.
     */
    @JsonIgnore
    public boolean refresh; // Флаг отсутствия полной информации о игре в списке игр
}
