/*
 * Wraps one boxed Character in a public field, which stays null until it is set.
 */
package tech.belrovik.event;

/**
 * 成员排序字母索引
 */
public class MemberLetterEvent {
    public Character letter;
}
