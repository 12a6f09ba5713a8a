package ru.quarorel.chgkonline.model;

import java.util.ArrayList;

/**
 * Push payload parsed from JSON in the shape shown below.
 */
public class GCMMessage {


    // Пример: {"messages": [{"text": "Текст сообщения 1", "type": 0},
    //                       {"text": "Текст сообщения 2", "type": 1}
    //        ]}


    public ArrayList<Message> messages;


    public static class Message {

        public String text;

        public int type; //тип сообщения
    }
}
