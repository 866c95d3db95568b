package com.belnevel.mediaapp;

import java.io.Serializable;

/**
 * The answer of the licence screen. EulaActivity carries it in an intent extra, so it is
 * Serializable.
 */
public interface EulaCallback extends Serializable
{
  void onEulaAgree();

  void onEulaCancel();
}
