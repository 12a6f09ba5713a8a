package ru.quarorel.chgkonline.model;

/**
 * класс для значений game_status в игре с собеседником для онлайн игры
 */
public class GameStatus {

    /**
     * Values match the server's game_status, so the numbers must not change.
     */
    public static final int NOT_START = 0; //первый вопрос еще не пришел
    public static final int NEXT_ROUND = 1; //первый и все последующие вопросы имеют данное значение статуса
    /**
     * время на ответ (обоим)
     */
    public static final int TIME_TO_ANSWER = 2;
    /**
     * ждем пока второй ответит или таймаут
     */
    public static final int ALL_ANSWER = 3;
    /**
     * время на показ ответа
     */
    public static final int ANSWER_SHOW = 4;
    /**
     * когда оба закончили игру
     * Экран с финальным результатом
     */
    public static final int TOURNEY_FINISH = 10;

}
