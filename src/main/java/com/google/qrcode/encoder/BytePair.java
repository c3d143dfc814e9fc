/*
 * Pairs two byte arrays, bits and ecr, and keeps them by reference as they are given.
 */
package com.google.qrcode.encoder;

/**
 * Simple class that encapsulates two byte arrays.
 */
final class BytePair {

  final byte[] bits;
  final byte[] ecr; 

  BytePair(byte[] bits, byte[] ecr) {
    this.bits = bits;
    this.ecr = ecr;
  }  
}
