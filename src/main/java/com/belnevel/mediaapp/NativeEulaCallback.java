package com.belnevel.mediaapp;

/**
 * Forwards the licence screen's answer to the native core that asked for the screen, with the
 * core's pointer.
 */
class NativeEulaCallback implements EulaCallback
{
  private final long mCppPointer;

  NativeEulaCallback( long cppPointer )
  {
    mCppPointer = cppPointer;
  }

  @Override
  public void onEulaAgree()
  {
    onEulaAgreeNative( mCppPointer );
  }

  @Override
  public void onEulaCancel()
  {
    onEulaCancelNative( mCppPointer );
  }

  private native void onEulaAgreeNative( long cppPointer );

  private native void onEulaCancelNative( long cppPointer );
}
