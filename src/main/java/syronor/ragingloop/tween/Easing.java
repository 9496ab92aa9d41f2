/*
 * Holds the curves that turn elapsed time into an eased value: each static formula takes elapsed
 * time t, start value b, total change c and duration d, and runs from b when t is 0 to b + c when
 * t equals d, with the curve's shape in between. The nested classes wrap one formula each behind
 * Function, so a motion can store the curve as an object and call execute every frame. Only the
 * three Elastic wrappers read the varargs, taking params[0] as amplitude and params[1] as period;
 * every other wrapper ignores them.
 */
package syronor.ragingloop.tween;

/**
 * 移動、拡大縮小などを緩急つけるクラス
 */
public class Easing {


    // 
    // Shortcuts
    //------------------------------------------------------------------------

    /**
     * Tweenのイージングを実行する
     */
    public interface Function {
        /**
         * イージング関数を実行する。イージング関数によって使用する
         * パラメータが異なる。
         * Linear                                           => (t, b, c, d)
         * EaseInBack,EaseOutBack,EaseInOutBack             => (t, b, c, d)
         * EaseInBounce,EaseOutBounce,EaseInOutBounce       => (t, b, c, d)
         * EaseInElastic,EaseOutElastic,EaseInOutElastic    => (t, b, c, d, a, p)
         * EaseInCirc,EaseOutCirc,EaseInOutCirc             => (t, b, c, d)
         * EaseInSin,EaseOutSin,EaseInOutSin                => (t, b, c, d)
         * EaseInQuart,EaseOutQuart,EaseInOutQuart          => (t, b, c, d)
         * EaseInQuint,EaseOutQuint,EaseInOutQuint          => (t, b, c, d)
         * EaseInCubic,EaseOutCubic,EaseInOutCubic          => (t, b, c, d)
         * EaseInQuad,EaseOutQuad,EaseInOutQuad             => (t, b, c, d)
         * EaseInExpo,EaseOutExpo,EaseInOutExpo             => (t, b, c, d)
         *
         * @param   t   経過時間
         * @param   b   値(変化開始値)
         * @param   c   変化の増減値
         * @param   d   変化にかかる時間
         * @param   params  拡張用のパラメータ(Elasticでは振幅と周期)
         */
        public double execute(double t, double b, double c, double d,
                double... params);
    }

    /**
     * The wrapper classes hold no fields, so one instance can be shared by any number of motions.
     */
    public static final class Linear implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            // Constant speed: b = 0, c = 100, d = 10 and t = 4 give 40.
            return linear(t, b, c, d);
        }
    }

    public static final class EaseInQuad implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeInQuad(t, b, c, d);
        }
    }

    public static final class EaseOutQuad implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeOutQuad(t, b, c, d);
        }
    }

    public static final class EaseInOutQuad implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeInOutQuad(t, b, c, d);
        }
    }

    public static final class EaseInCubic implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeInCubic(t, b, c, d);
        }
    }

    public static final class EaseOutCubic implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeOutCubic(t, b, c, d);
        }
    }

    public static final class EaseInOutCubic implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeInOutCubic(t, b, c, d);
        }
    }

    public static final class EaseInQuart implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeInQuart(t, b, c, d);
        }
    }

    public static final class EaseOutQuart implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeOutQuart(t, b, c, d);
        }
    }

    public static final class EaseInOutQuart implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeInOutQuart(t, b, c, d);
        }
    }

    public static final class EaseInQuint implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeInQuint(t, b, c, d);
        }
    }

    public static final class EaseOutQuint implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeOutQuint(t, b, c, d);
        }
    }

    public static final class EaseInOutQuint implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeInOutQuint(t, b, c, d);
        }
    }

    public static final class EaseInSin implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeInSin(t, b, c, d);
        }
    }

    public static final class EaseOutSin implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeOutSin(t, b, c, d);
        }
    }

    public static final class EaseInOutSin implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeInOutSin(t, b, c, d);
        }
    }

    public static final class EaseInCirc implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeInCirc(t, b, c, d);
        }
    }

    public static final class EaseOutCirc implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeOutCirc(t, b, c, d);
        }
    }

    public static final class EaseInOutCirc implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeInOutCirc(t, b, c, d);
        }
    }

    public static final class EaseInElastic implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            // Needs at least two params: params[0] is autoboxed into the Double amplitude, so it
            // is never null on this path, and params[1] is the period. Passing fewer throws
            // ArrayIndexOutOfBoundsException; the two wrappers below share this rule.
            return easeInElastic(t, b, c, d, params[0], params[1]);
        }
    }

    public static final class EaseOutElastic implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeOutElastic(t, b, c, d, params[0], params[1]);
        }
    }

    public static final class EaseInOutElastic implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeInOutElastic(t, b, c, d, params[0], params[1]);
        }
    }

    public static final class EaseInBounce implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeInBounce(t, b, c, d);
        }
    }

    public static final class EaseOutBounce implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeOutBounce(t, b, c, d);
        }
    }

    public static final class EaseInOutBounce implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeInOutBounce(t, b, c, d);
        }
    }

    public static final class EaseInBack implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeInBack(t, b, c, d);
        }
    }

    public static final class EaseOutBack implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeOutBack(t, b, c, d);
        }
    }

    public static final class EaseInOutBack implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeInOutBack(t, b, c, d);
        }
    }

    public static final class EaseInExpo implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeInExpo(t, b, c, d);
        }
    }

    public static final class EaseOutExpo implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeOutExpo(t, b, c, d);
        }
    }

    public static final class EaseInOutExpo implements Function {
        public double execute(double t, double b, double c, double d,
                double... params) {
            return easeInOutExpo(t, b, c, d);
        }
    }

    //------------------------------------------------------------------------
    //
    // Note of annotation
    //  t: 経過時間
    //  b: 値(変化開始値)
    //  c: 変化の増減値
    //  d: 変化にかかる時間
    //  s: back用の係数
    //  p: ピリオド(周期)
    //  a: 振幅
    //
    //------------------------------------------------------------------------
    public static final double linear(double t, double b, double c, double d) {
        return c * (t) / d + b;
    }

    public static final double easeInQuad(double t, double b, double c, double d) {
        // Normalises t to a 0..1 fraction of d before squaring, so t = 5 of d = 10 gives 0.25 of
        // c.
        t /= d;
        return c * t * t + b;
    }

    public static final double easeOutQuad(double t, double b, double c, double d) {
        t /= d;
        // -t(t - 2) is 0 at the start and 1 at the end, with its slope falling to zero, so a
        // fraction of 0.5 gives 0.75 of c.
        return -c * t * (t - 2) + b;
    }

    public static final double easeInOutQuad(double t, double b, double c, double d) {
        // Dividing by d / 2 maps the first half of the time to 0..1 and the second half to 1..2,
        // so each branch below covers one half.
        t /= d / 2;
        // In the second half --t brings t back to 0..1 and applies ease-out to the upper half of
        // c: t = d gives t = 1, then -c/2 · (1 · (-1) - 1) = c.
        t = (t < 1)
            ? c / 2 * t * t
            : -c / 2 * ((--t) * (t - 2) - 1);
        // t is reused to hold the eased offset, so b is added only here.
        return t + b;
    }

    public static final double easeInCubic(double t, double b, double c, double d) {
        t /= d;
        return c * t * t * t + b;
    }

    public static final double easeOutCubic(double t, double b, double c, double d) {
        // Shifting the fraction to -1..0 makes the cube rise steeply at first: a fraction of 0.5
        // gives -0.125 + 1 = 0.875 of c.
        t = t / d - 1;
        return c * (t * t * t + 1) + b;
    }

    public static final double easeInOutCubic(double t, double b, double c, double d) {
        t /= d / 2;
        // (t -= 2) moves the second half to -1..0: at t = d it becomes 0, giving c/2 · 2 = c.
        t = (t < 1)
            ? (c / 2 * t * t * t)
            : (c / 2 * ((t -= 2) * t * t + 2));
        return t + b;
    }

    public static final double easeInQuart(double t, double b, double c, double d) {
        // A fraction of 0.5 gives 0.0625 of c, slower at the start than the cubic's 0.125.
        t /= d;
        return c * t * t * t * t + b;
    }

    public static final double easeOutQuart(double t, double b, double c, double d) {
        // A fraction of 0.5 gives -(0.0625 - 1) = 0.9375 of c.
        t = t / d - 1;
        return -c * (t * t * t * t - 1) + b;
    }

    public static final double easeInOutQuart(double t, double b, double c, double d) {
        t /= d / 2;
        // The second half moves to -1..0 and mirrors the first: at t = d it gives -c/2 · (0 - 2) =
        // c.
        t = (t < 1)
            ? (c / 2 * t * t * t * t)
            : (-c / 2 * ((t -= 2) * t * t * t - 2));
        return t + b;
    }

    public static final double easeInQuint(double t, double b, double c, double d) {
        // A fraction of 0.5 gives 0.03125 of c.
        t /= d;
        return c * t * t * t * t * t + b;
    }

    public static final double easeOutQuint(double t, double b, double c, double d) {
        // A fraction of 0.5 gives -0.03125 + 1 = 0.96875 of c.
        t = t / d - 1;
        return c * (t * t * t * t * t + 1) + b;
    }

    public static final double easeInOutQuint(double t, double b, double c, double d) {
        t /= d / 2;
        // Same halving as the cubic and quartic versions: the second branch reaches c/2 · 2 = c at
        // t = d.
        t = (t < 1)
            ? (c / 2 * t * t * t * t * t)
            : (c / 2 * ((t -= 2) * t * t * t * t + 2));
        return t + b;
    }

    public static final double easeInSin(double t, double b, double c, double d) {
        // -c·cos + c flips the cosine so it rises from 0 at t = 0 to c at t = d; halfway gives c(1
        // - cos 45°), about 0.293 of c.
        return -c * Math.cos(t / d * (Math.PI / 2)) + c + b;
    }

    public static final double easeOutSin(double t, double b, double c, double d) {
        // A quarter sine wave rises fast and flattens: halfway gives sin 45°, about 0.707 of c.
        return c * Math.sin(t / d * (Math.PI / 2)) + b;
    }

    public static final double easeInOutSin(double t, double b, double c, double d) {
        // cos(π·t/d) goes from 1 to -1 over the whole duration, so -(cos - 1) / 2 runs from 0 to 1
        // and halfway gives about c/2.
        return -c / 2 * (Math.cos(Math.PI * t / d) - 1) + b;
    }

    public static final double easeInCirc(double t, double b, double c, double d) {
        // A fraction of 0.5 gives 1 - sqrt(0.75), about 0.134 of c. t must stay within 0..d,
        // because beyond it the sqrt argument goes negative and the result is NaN.
        t /= d;
        return (-c * (Math.sqrt(1 - t * t) - 1) + b);
    }

    public static final double easeOutCirc(double t, double b, double c, double d) {
        // A fraction of 0.5 becomes -0.5 here, and sqrt(0.75) gives about 0.866 of c.
        t = t / d - 1;
        return c * Math.sqrt(1 - t * t) + b;
    }

    public static final double easeInOutCirc(double t, double b, double c, double d) {
        t /= (d / 2);
        // The second half shifts by 2 into -1..0, so the quarter circle rises to c/2 · (1 + 1) = c
        // at t = d.
        t = (t < 1)
            ? (-c / 2 * (Math.sqrt(1 - t * t) - 1))
            :  (c / 2 * (Math.sqrt(1 - (t -= 2) * t) + 1));
        return t + b;
    }

    public static final double easeInElastic(double t, double b, double c, double d,
            Double a, double p) {
        double s;

        // t = 0 returns b before the power and sine are evaluated, so the start is exact.
        if (t == 0) return b;

        // The test also turns t into a fraction of d as a side effect, and a fraction of exactly 1
        // returns b + c.
        if ((t /= d) == 1) return b + c;

        // A period of 0 or less selects the default of 0.3 of the duration, so d = 60 gives p =
        // 18.
        if (p <= 0.0) p = d * 0.3;
        // A missing amplitude, or one smaller than |c|, is replaced by c with a phase shift s of a
        // quarter period. Otherwise s comes from asin(c / a), which stays in range because |c| ≤
        // a.
        if (a == null || a < Math.abs(c)) {
            s = p / 4;
            a = c;
        } else
            s = p / (2 * Math.PI) * Math.asin(c / a);

        // (t -= 1) moves the fraction to -1..0, so 2^(10t) grows from 2^-10 to 1 and the
        // oscillation swells toward the end; t · d converts back to time units for the sine.
        return -(a * Math.pow(2, 10 * (t-=1)) *
                Math.sin((t * d - s) * (2 * Math.PI) / p)) + b;
    }

    public static final double easeOutElastic(double t, double b, double c, double d,
            Double a, double p) {
        double s;

        if (t == 0) return b;

        if ((t /= d) == 1) return b + c;

        if (p <= 0.0) p = d * 0.3;
        if (a == null || a < Math.abs(c)) {
            s = p / 4;
            a = c;
        } else
            s = p / (2 * Math.PI) * Math.asin(c / a);

        // 2^(-10t) decays from 1 toward 2^-10, so the swings shrink around b + c, which is added
        // last.
        return a * Math.pow(2, -10 * t) *
                     Math.sin((t * d - s) * (2 * Math.PI) / p) + c + b;
    }

    public static final double easeInOutElastic(double t, double b, double c, double d,
            Double a, double p) {
        double s;

        if (t == 0) return b;

        // Here t becomes 0..2, and only t = d (a scaled t of exactly 2) returns b + c.
        if ((t /= d / 2) == 2) return b + c;

        // The default period here is 0.45 of d, so d = 60 gives 27.
        if (p <= 0.0) p = d * (0.3 * 1.5);
        if (a == null || a < Math.abs(c)) {
            s = p / 4;
            a = c;
        } else
            s = p / (2 * Math.PI) * Math.asin(c / a);

        // The first half swells toward the middle at half amplitude.
        if (t < 1.0)
            return -0.5 * (a * Math.pow(2, 10 * (t-=1)) *
                   Math.sin((t * d - s) * (2 * Math.PI) / p)) + b;

        // The second half decays around b + c, again at half amplitude.
        return a * Math.pow(2, -10 * (t-=1)) *
                   Math.sin((t * d - s) * (2 * Math.PI) / p) * 0.5 + c + b;
    }

    public static final double easeInBounce(double t, double b, double c, double d) {
        // Mirrors bounce-out in both time and value: at t = 0 the out curve is evaluated at d and
        // returns c, so c - c + b = b.
        return c - easeOutBounce(d - t, 0, c, d) + b;
    }

    public static final double easeOutBounce(double t, double b, double c, double d) {
        double postFix;

        // Four parabola pieces share the curvature 7.5625, and the later pieces settle at 0.75,
        // 0.9375 and 0.984375 of c. A fraction of 0.2 falls in the first piece: 7.5625 · 0.04 =
        // 0.3025 of c.
        t /= d;
        if (t < 0.36363636363636365) {
            postFix = 7.5625 * t * t;
        } else if (t < 0.7272727272727273) {
            // (t -= offset) moves the parabola's vertex onto that piece's floor value before
            // squaring.
            postFix = 7.5625 * (t -= 0.5454545454545454) * t + 0.75;
        } else if (t < 0.9090909090909091) {
            postFix = 7.5625 * (t -= 0.8181818181818182) * t + 0.9375;
        } else {
            // At t = d the last piece gives 7.5625 · (1 - 0.9545…)² + 0.984375, which is 1 of c.
            postFix = 7.5625 * (t -= 0.9545454545454546) * t + 0.984375;
        }

        return c * postFix + b;
    }

    public static final double easeInOutBounce(double t, double b, double c, double d) {
        // The first half plays bounce-in at double speed, scaled to c/2. The second half plays
        // bounce-out at double speed on top of c/2, so t = d/2 takes that branch and gives 0 + c/2
        // + b.
        return (t < d / 2)
            ? easeInBounce(t * 2, 0, c, d) * 0.5 + b
            : easeOutBounce(t * 2 - d, 0, c, d) * 0.5 + c * 0.5 + b;
    }

    public static final double easeInBack(double t, double b, double c, double d) {
        // 1.70158 is used as the default coefficient s; the five-argument overloads accept any
        // other value.
        return easeInBack(t, b, c, d, 1.70158);
    }

    public static final double easeOutBack(double t, double b, double c, double d) {
        return easeOutBack(t, b, c, d, 1.70158);
    }

    public static final double easeInOutBack(double t, double b, double c, double d) {
        return easeInOutBack(t, b, c, d, 1.70158);
    }

    public static final double easeInBack(double t, double b, double c, double d,
            double s) {
        // ((s + 1)t - s) is negative for small t, so the value first moves opposite to c before
        // rising; t = d gives 1 · (s + 1 - s) = 1, which is b + c.
        return c * (t /= d) * t * ((s + 1) * t - s) + b;
    }

    public static final double easeOutBack(double t, double b, double c, double d,
            double s) {
        // Shifted to -1..0, the curve goes past b + c before settling. At t = 0 the value is 1 ·
        // (-(s + 1) + s) + 1 = 0, which is b.
        return c * ((t = t / d - 1) * t * ((s + 1) * t + s) + 1) + b;
    }

    public static final double easeInOutBack(double t, double b, double c, double d,
            double s) {
        // s *= 1.525 is applied on the local copy inside whichever branch runs, so only one
        // multiplication happens per call.
        return (((t /= d / 2) < 1)
            ? (c / 2 * (t * t * (((s *= (1.525)) + 1) * t - s)) + b)
            : (c / 2 *((t -= 2) * t * (((s *= (1.525)) + 1) * t + s) + 2) + b));
    }

    public static final double easeInExpo(double t, double b, double c, double d) {
        // t == 0 is pinned because 2^(10(0 - 1)) = 2^-10 would otherwise start about 0.001 of c
        // away from b.
        return (t == 0)
             ? b
             : c * Math.pow(2, 10 * (t / d - 1)) + b;
    }

    public static final double easeOutExpo(double t, double b, double c, double d) {
        // In the same way, t == d returns b + c exactly instead of c(1 - 2^-10) + b.
        return (t == d) 
            ? b + c
            : c * (-Math.pow(2, -10 * t / d) + 1) + b;
    }

    public static final double easeInOutExpo(double t, double b, double c, double d) {
        // Both ends are pinned exactly. In between, t becomes 0..2 and each half is an exponential
        // scaled to c/2, with --t moving the second half back to 0..1.
        if (t == 0) return b;
        if (t == d) return b + c;
        return ((t /= d / 2) < 1)
            ?  c / 2 * Math.pow(2, 10 * (t - 1)) + b
            :  c / 2 * (-Math.pow(2, -10 * --t) + 2) + b;
    }

}
