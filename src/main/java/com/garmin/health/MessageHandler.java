/*
 * A single-method callback that receives a Message; because it has one abstract method, a lambda
 * can implement it.
 */
package com.garmin.health;

public interface MessageHandler {
  void handle(Message message);
}
