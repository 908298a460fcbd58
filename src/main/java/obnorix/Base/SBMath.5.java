package obnorix.Base;

import support.ArrayHelper;

public final class SBMath {
   /**
    * Reduces by building a chain of Fibonacci multiples of the divisor and then subtracting back
    * down. The three work buffers and remainder[0] are passed around by reference swaps, so lAdd
    * and lSub never write into one of their own operands.
    */
   public static final void lMod(TLInt dividend, TLInt divisor, TLInt[] remainder) throws EElMathException {
      if (dividend.Length <= 768 && divisor.Length <= 768) {
         if (!lNull(divisor)) {
            TLInt[] holder = new TLInt[1];
            lCreate(holder);
            TLInt lower = holder[0];
            holder = new TLInt[1];
            lCreate(holder);
            TLInt upper = holder[0];
            holder = new TLInt[1];
            lCreate(holder);
            TLInt temp = holder[0];
            holder = new TLInt[]{lower};
            lCopy(holder, divisor);
            lower = holder[0];
            holder = new TLInt[]{remainder[0]};
            lCopy(holder, dividend);
            TLInt rest = holder[0];
            if (lGreater(rest, divisor)) {
               holder = new TLInt[]{upper};
               lCopy(holder, lower);
               upper = holder[0];

               // grow a Fibonacci-like chain of divisor multiples past the dividend
               do {
                  TLInt[] first = new TLInt[]{upper};
                  TLInt[] second = new TLInt[]{lower};
                  // Each pass turns (lower, upper) into (upper, lower+upper). With divisor d the
                  // pairs run (d,d), (d,2d), (2d,3d), (3d,5d), and growth stops once upper is at
                  // least the dividend.
                  lSwap(first, second);
                  upper = first[0];
                  lower = second[0];
                  first = new TLInt[]{temp};
                  lAdd(upper, lower, first);
                  second = new TLInt[]{first[0]};
                  first = new TLInt[]{upper};
                  lSwap(second, first);
                  temp = second[0];
                  upper = first[0];
               } while(lGreater(rest, upper));

               // walk the chain back down, subtracting where possible
               do {
                  TLInt[] first;
                  TLInt[] second;
                  // Each multiple in the chain is subtracted at most once, the largest first.
                  if (lGreater(rest, lower)) {
                     first = new TLInt[]{temp};
                     lSub(rest, lower, first);
                     second = new TLInt[]{first[0]};
                     first = new TLInt[]{rest};
                     lSwap(second, first);
                     temp = second[0];
                     rest = first[0];
                  } else if (lEqual(rest, lower)) {
                     first = new TLInt[]{rest};
                     lZero(first);
                     rest = first[0];
                  }

                  // Steps the pair back one place, from (lower, upper) to (upper-lower, lower),
                  // reversing the growth above. The loop ends once lower exceeds upper.
                  first = new TLInt[]{lower};
                  second = new TLInt[]{upper};
                  lSwap(first, second);
                  lower = first[0];
                  upper = second[0];
                  first = new TLInt[]{temp};
                  lSub(lower, upper, first);
                  second = new TLInt[]{first[0]};
                  first = new TLInt[]{lower};
                  lSwap(second, first);
                  temp = second[0];
                  lower = first[0];
               } while(!lGreater(lower, upper));
            }

            remainder[0] = rest;
            lDestroy(new TLInt[]{lower});
            lDestroy(new TLInt[]{upper});
            lDestroy(new TLInt[]{temp});
         } else {
            throw new EElMathException("Division by zero");
         }
      } else {
         throw new EElMathException("Number too large");
      }
   }

   public static final void lModEx(TLInt dividend, TLInt divisor, TLInt[] remainder) {
      try {
         if (dividend.Length <= 768 && divisor.Length <= 768) {
            if (!lNull(divisor)) {
               // Binary long division, one dividend bit at a time. lGetBit is called only with
               // positions from dividendBits down to 1.
               int dividendBits = lBitCount(dividend);
               int divisorBits = lBitCount(divisor);
               int order;
               if (dividendBits < divisorBits) {
                  order = 1;
               } else if (dividendBits > divisorBits) {
                  order = -1;
               } else {
                  order = lCompare(divisor, dividend);
               }

               if (order <= 0) {
                  if (order == 0) {
                     TLInt[] holder = new TLInt[]{remainder[0]};
                     lZero(holder);
                     remainder[0] = holder[0];
                  } else if (divisorBits != dividendBits) {
                     TLInt[] holder = new TLInt[1];
                     lCreate(holder);
                     TLInt work = holder[0];
                     holder = new TLInt[]{remainder[0]};
                     lZero(holder);
                     remainder[0] = holder[0];
                     // Example for 13 mod 3: dividend 1101 has 4 bits and divisor 11 has 2, so
                     // bitDiff is 2 and position is 4. The prefetch loads bit 4 (remainder 1).
                     // Bits 3, 2 and 1 then give 3, which equals the divisor and is zeroed, then
                     // 0, then 1.
                     int bitDiff = dividendBits - divisorBits;
                     int position = bitDiff + 2;
                     // load the leading bits of the dividend
                     if (position <= dividendBits) {
                        int bit = dividendBits + 1;
                        do {
                           bit--;
                           holder = new TLInt[]{remainder[0]};
                           lShl(holder);
                           remainder[0] = holder[0];
                           remainder[0].Digits[0] |= lGetBit(dividend, bit);
                        } while (position < bit);
                     }

                     // nonzero while the running remainder is held in work instead of remainder[0]
                     int inWork = 0;
                     if (bitDiff + 1 >= 1) {
                        do {
                           position--;
                           // A value over the divisor is reduced into the other buffer and the
                           // flag flips, so lSub never writes into its own operand.
                           if (inWork == 0) {
                              holder = new TLInt[]{remainder[0]};
                              lShl(holder);
                              remainder[0] = holder[0];
                              TLInt current = remainder[0];
                              current.Digits[0] |= lGetBit(dividend, position);
                              int cmp = lCompare(current, divisor);
                              if (cmp > 0) {
                                 holder = new TLInt[]{work};
                                 lSub(remainder[0], divisor, holder);
                                 work = holder[0];
                                 inWork = 1;
                              } else if (cmp == 0) {
                                 holder = new TLInt[]{remainder[0]};
                                 lZero(holder);
                                 remainder[0] = holder[0];
                              }
                           } else {
                              holder = new TLInt[]{work};
                              lShl(holder);
                              work = holder[0];
                              work.Digits[0] |= lGetBit(dividend, position);
                              int cmp = lCompare(work, divisor);
                              if (cmp > 0) {
                                 holder = new TLInt[]{remainder[0]};
                                 lSub(work, divisor, holder);
                                 remainder[0] = holder[0];
                              } else {
                                 if (cmp != 0) {
                                    // Jumps straight to the while test and skips the reset below,
                                    // so work stays the running remainder.
                                    continue;
                                 }

                                 holder = new TLInt[]{remainder[0]};
                                 lZero(holder);
                                 remainder[0] = holder[0];
                              }

                              inWork = 0;
                           }
                        } while (position > 1);
                     }

                     // The last step may have left the result in work rather than in remainder[0].
                     if (inWork != 0) {
                        holder = new TLInt[]{remainder[0]};
                        lCopy(holder, work);
                        remainder[0] = holder[0];
                     }

                     lDestroy(new TLInt[]{work});
                  } else {
                     // With equal bit counts and a dividend larger than the divisor, the quotient
                     // is exactly 1, so one subtraction is the remainder.
                     TLInt[] holder = new TLInt[]{remainder[0]};
                     lSub(dividend, divisor, holder);
                     remainder[0] = holder[0];
                  }
               } else {
                  TLInt[] holder = new TLInt[]{remainder[0]};
                  lCopy(holder, dividend);
                  remainder[0] = holder[0];
               }
            } else {
               throw new EElMathException("Division by zero");
            }
         } else {
            throw new EElMathException("Number too large");
         }
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   /**
    * Recursive square-and-multiply. An even e uses (b^(e/2))^2 and an odd e uses
    * (b^((e-1)/2))^2*b, reducing each product mod modulus. Recursion stops only when the exponent
    * is the single digit 1. Example: e=5 goes to 2 and then to 1, giving ((b^2 mod m)^2 mod m)*b
    * mod m.
    */
   public static final void lModPower(TLInt base, TLInt exponent, TLInt modulus, TLInt[] result) throws EElMathException {
      if (base.Length <= 768 && exponent.Length <= 768 && modulus.Length <= 768) {
         if (!lNull(modulus)) {
            TLInt[] holder = new TLInt[1];
            lCreate(holder);
            TLInt partial = holder[0];
            holder = new TLInt[1];
            lCreate(holder);
            TLInt reduced = holder[0];
            // The base case is an exponent of exactly one digit equal to 1.
            if (exponent.Length != 1 || exponent.Digits[0] != 1) {
               holder = new TLInt[1];
               lCreate(holder);
               TLInt expBuffer = holder[0];
               holder = new TLInt[1];
               lCreate(holder);
               TLInt square = holder[0];
               holder = new TLInt[]{expBuffer};
               lCopy(holder, exponent);
               TLInt exp = holder[0];
               TLInt halfExp;
               TLInt squareMod;
               TLInt product;
               if (!lIsEven(exp)) {
                  holder = new TLInt[]{exp};
                  lDec(holder);
                  TLInt[] shifted = new TLInt[]{holder[0]};
                  lShr(shifted);
                  halfExp = shifted[0];
                  holder = new TLInt[]{partial};
                  lModPower(base, halfExp, modulus, holder);
                  TLInt partialPower = holder[0];
                  holder = new TLInt[]{square};
                  lMult(partialPower, partialPower, holder);
                  square = holder[0];
                  holder = new TLInt[]{reduced};
                  lMod(square, modulus, holder);
                  squareMod = holder[0];
                  holder = new TLInt[]{partialPower};
                  lMult(squareMod, base, holder);
                  product = holder[0];
                  holder = new TLInt[]{result[0]};
                  lMod(product, modulus, holder);
                  result[0] = holder[0];
               } else {
                  holder = new TLInt[]{exp};
                  lShr(holder);
                  halfExp = holder[0];
                  holder = new TLInt[]{partial};
                  lModPower(base, halfExp, modulus, holder);
                  product = holder[0];
                  holder = new TLInt[]{reduced};
                  lMult(product, product, holder);
                  squareMod = holder[0];
                  holder = new TLInt[]{result[0]};
                  lMod(squareMod, modulus, holder);
                  result[0] = holder[0];
               }

               lDestroy(new TLInt[]{halfExp});
               lDestroy(new TLInt[]{product});
               lDestroy(new TLInt[]{squareMod});
               lDestroy(new TLInt[]{square});
            } else {
               TLInt[] modHolder = new TLInt[]{result[0]};
               lMod(base, modulus, modHolder);
               result[0] = modHolder[0];
               lDestroy(new TLInt[]{partial});
               lDestroy(new TLInt[]{reduced});
            }
         } else {
            throw new EElMathException("Division by zero");
         }
      } else {
         throw new EElMathException("Number too large");
      }
   }

   /**
    * Divides by a single 32-bit word taken as unsigned, consuming digits from most to least
    * significant. The remainder is read from the high half after the last digit. A one-digit
    * dividend finishes after the first pass.
    */
   public static final void lModSh(TLInt dividend, int divisor, int[] remainder) throws EElMathException {
      int length = dividend.Length;
      if (length <= 768) {
         if (divisor != 0) {
            // the running remainder sits in the high word, the next digit in the low word
            long current = (long)dividend.Digits[length - 1] & 4294967295L;
            remainder[0] = 0;

            long combined;
            do {
               // A negative int divisor counts as its unsigned value, at least 2^31.
               long unsignedDivisor = divisor & 4294967295L;
               long[] holder = new long[]{current};
               setHighInt(holder, (int)ArrayHelper.divideUnsigned(unsignedDivisor, current));
               combined = holder[0];
               // No lower digit is left to fold in.
               if (length - 1 <= 0) {
                  break;
               }

               holder = new long[]{combined};
               setLowInt(holder, dividend.Digits[length - 1 - 1]);
               current = holder[0];
               --length;
            } while (length > 0);

            remainder[0] = getHighInt(combined);
         } else {
            throw new EElMathException("Division by zero");
         }
      } else {
         throw new EElMathException("Number too large");
      }
   }

   /**
    * Computes x*y mod modulus. The halving loop yields x*y*2^-steps mod modulus, and the doubling
    * loop below multiplies 2^steps back in. Example: x=3, y=5, modulus=7 gives acc 6, then 9,
    * reduced to 2. Doubling twice gives 4, then 8-7=1, and 15 mod 7 is 1.
    */
   public static final void lMontgomery(TLInt x, TLInt y, TLInt modulus, TLInt[] result) throws EElMathException {
      if (x.Length <= 768 && y.Length <= 768 && modulus.Length <= 768) {
         if (!lNull(modulus)) {
            TLInt[] holder = new TLInt[1];
            lCreate(holder);
            TLInt accBuffer = holder[0];
            holder = new TLInt[1];
            lCreate(holder);
            TLInt xBuffer = holder[0];
            holder = new TLInt[1];
            lCreate(holder);
            TLInt temp = holder[0];
            holder = new TLInt[]{xBuffer};
            lCopy(holder, x);
            TLInt remaining = holder[0];
            holder = new TLInt[]{accBuffer};
            lZero(holder);
            TLInt acc = holder[0];

            int steps;
            for(steps = 0; !lNull(remaining); ++steps) {
               if (lIsOdd(remaining)) {
                  holder = new TLInt[]{temp};
                  lAdd(acc, y, holder);
                  TLInt[] sum = new TLInt[]{holder[0]};
                  holder = new TLInt[]{acc};
                  lSwap(sum, holder);
                  temp = sum[0];
                  acc = holder[0];
               }

               // Adding the modulus makes acc even only when the modulus is odd, so the modulus
               // must be odd for the halving below to be exact.
               if (lIsOdd(acc)) {
                  holder = new TLInt[]{temp};
                  lAdd(acc, modulus, holder);
                  TLInt[] sum = new TLInt[]{holder[0]};
                  holder = new TLInt[]{acc};
                  lSwap(sum, holder);
                  temp = sum[0];
                  acc = holder[0];
               }

               holder = new TLInt[]{acc};
               lShr(holder);
               acc = holder[0];
               holder = new TLInt[]{remaining};
               lShr(holder);
               remaining = holder[0];
            }

            if (lGreater(acc, modulus)) {
               holder = new TLInt[]{temp};
               lSub(acc, modulus, holder);
               TLInt difference = holder[0];
               holder = new TLInt[]{acc};
               TLInt[] other = new TLInt[]{difference};
               lSwap(holder, other);
               acc = holder[0];
               temp = other[0];
            }

            holder = new TLInt[]{result[0]};
            lModEx(acc, modulus, holder);
            result[0] = holder[0];
            // double once per halving above, reducing after each step
            if (steps >= 1) {
               int done = 0;

               do {
                  done++;
                  holder = new TLInt[]{result[0]};
                  lShl(holder);
                  result[0] = holder[0];
                  if (lGreater(result[0], modulus)) {
                     holder = new TLInt[]{temp};
                     lSub(result[0], modulus, holder);
                     TLInt difference = holder[0];
                     holder = new TLInt[]{result[0]};
                     TLInt[] other = new TLInt[]{difference};
                     lSwap(holder, other);
                     result[0] = holder[0];
                     temp = other[0];
                  }
               } while(steps > done);
            }

            lDestroy(new TLInt[]{temp});
            lDestroy(new TLInt[]{remaining});
            lDestroy(new TLInt[]{acc});
         } else {
            throw new EElMathException("Division by zero");
         }
      } else {
         throw new EElMathException("Number too large");
      }
   }

   public static final void lMult(TLInt multiplicand, TLInt multiplier, TLInt[] product) {
      try {
         if (multiplicand.Length <= 768 && multiplier.Length <= 768) {
            if (!lNull(multiplicand) && !lNull(multiplier)) {
               TLInt total;
               // The digits of the operand that is not larger drive the loop. If the multiplier is
               // larger, the call repeats with the operands exchanged, and equal operands do not
               // recurse again.
               if (!lGreater(multiplier, multiplicand)) {
                  total = product[0];
                  TLInt[] holder = new TLInt[1];
                  lCreate(holder);
                  TLInt partial = holder[0];
                  holder = new TLInt[1];
                  lCreate(holder);
                  TLInt spare = holder[0];
                  holder = new TLInt[]{total};
                  lZero(holder);
                  total = holder[0];
                  holder = new TLInt[]{partial};
                  lZero(holder);
                  partial = holder[0];
                  holder = new TLInt[]{spare};
                  lZero(holder);
                  TLInt scratch = holder[0];
                  int count = multiplier.Length;
                  if (count >= 1) {
                     int index = 0;

                     while(true) {
                        int next = index + 1;
                        holder = new TLInt[]{partial};
                        lMultSh(multiplicand, multiplier.Digits[index], holder);
                        holder = new TLInt[]{holder[0]};
                        // Places the partial product of digit index at that digit's position.
                        lShiftLeft(holder, index);
                        partial = holder[0];
                        holder = new TLInt[]{scratch};
                        lAdd(total, partial, holder);
                        TLInt sum = holder[0];
                        holder = new TLInt[]{total};
                        TLInt[] other = new TLInt[]{sum};
                        lSwap(holder, other);
                        total = holder[0];
                        scratch = other[0];
                        if (count <= next) {
                           break;
                        }

                        index = next;
                     }
                  }

                  product[0] = total;
                  // make sure the caller's buffer ends up holding the result
                  if (scratch != spare) {
                     holder = new TLInt[]{scratch};
                     lCopy(holder, total);
                     TLInt[] copied = new TLInt[]{holder[0]};
                     holder = new TLInt[]{total};
                     lSwap(copied, holder);
                     scratch = copied[0];
                     total = holder[0];
                     product[0] = total;
                  }

                  lDestroy(new TLInt[]{scratch});
               } else {
                  TLInt[] holder = new TLInt[]{product[0]};
                  lMult(multiplier, multiplicand, holder);
                  total = holder[0];
                  product[0] = total;
               }

               // Runs after both branches. A zero operand takes the other path and leaves the sign
               // to lZero.
               if (multiplicand.Sign == multiplier.Sign) {
                  total.Sign = true;
               } else {
                  total.Sign = false;
               }

               lTrim(new TLInt[]{total});
            } else {
               TLInt[] holder = new TLInt[]{product[0]};
               lZero(holder);
               product[0] = holder[0];
            }
         } else {
            throw new EElMathException("Number too large");
         }
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   public static final void lMultSh(TLInt multiplicand, int multiplier, TLInt[] product) {
      try {
         int length = multiplicand.Length;
         if (length <= 768) {
            int carry = 0;
            if (length >= 1) {
               int index = 0;

               while(true) {
                  int next = index + 1;
                  // The worst case is (2^32-1)^2 + (2^32-1) = 2^64 - 2^32. That fits in 64 bits
                  // unsigned but not signed, hence compareUnsigned and >>>.
                  long value = (carry & 4294967295L) + (multiplier & 4294967295L) * (multiplicand.Digits[index] & 4294967295L);
                  if (Long.compareUnsigned(value, 4294967295L) <= 0) {
                     carry = 0;
                  } else {
                     carry = (int)(value >>> 32);
                     value &= 4294967295L;
                  }

                  // Digit index of the multiplicand is read before digit index of the product is
                  // written.
                  product[0].Digits[index] = (int)value;
                  if (length <= next) {
                     break;
                  }

                  index = next;
               }
            }

            if (carry == 0) {
               product[0].Length = multiplicand.Length;
            } else {
               length = multiplicand.Length;
               // A final carry needs one more digit, and a 768-digit input has no room for it.
               if (length >= 768) {
                  throw new EElMathException("Number too large");
               }

               product[0].Digits[length] = carry;
               product[0].Length = length + 1;
            }

            length = product[0].Length;

            // Drops leading zero digits but keeps at least one, so a zero multiplier leaves Length
            // 1.
            while(product[0].Digits[length - 1] == 0 && length > 1) {
               --length;
            }

            product[0].Length = length;
         } else {
            throw new EElMathException("Number too large");
         }
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   public static final boolean lNull(TLInt number) {
      try {
         int length = number.Length;
         boolean isNull = true;
         // Fast path for Length 0 or a single zero digit. Longer numbers count as zero only if
         // every digit is zero, so leading zero digits do not make a number nonzero. Lengths over
         // 768 are rejected only after this fast path.
         if (length >= 1 && (length != 1 || number.Digits[0] != 0)) {
            if (length <= 768) {
               if (length >= 1) {
                  int index = 0;

                  while(true) {
                     int next = index + 1;
                     if (number.Digits[index] != 0) {
                        isNull = false;
                     }

                     if (length <= next) {
                        break;
                     }

                     index = next;
                  }
               }

               return isNull;
            } else {
               throw new EElMathException("Number too large");
            }
         } else {
            return isNull;
         }
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   public static final void lSetBit(TLInt[] number, int bit, boolean value) {
      try {
         TLInt target = number[0];
         int length = target.Length;
         if (length <= 768) {
            // The unsigned shift maps bit 37 to word 1 with mask 1<<5. A negative bit gives a word
            // of at least 2^27, which is rejected below.
            int word = bit >>> 5;
            if (word < 768) {
               int mask = 1 << (bit & 31);
               if (!value) {
                  target.Digits[word] = ~mask & target.Digits[word];
               } else {
                  target.Digits[word] |= mask;
               }

               // Setting or clearing any bit extends Length to cover that word. Clearing never
               // shrinks Length.
               if (word + 1 > length) {
                  target.Length = word + 1;
               }
            } else {
               throw new EElMathException("Number too large");
            }
         } else {
            throw new EElMathException("Number too large");
         }
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }
}
