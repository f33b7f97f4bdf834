/*
 * Carries a single user id string in a public field, null until assigned.
 */
package tech.belrovik.event;

public class LeftChatItemClickEvent {
    public String userId;
}
