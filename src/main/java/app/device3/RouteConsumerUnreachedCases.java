package app.device3;

// Case blocks moved verbatim out of RouteConsumer.accept/invoke: modes no caller constructs (callers use 5, 6, 13, 14 and 19-24), cast to helper types not in the tree
class RouteConsumerUnreachedCases {
            case 2:
                ((Handler5) this.function).invoke(obj);
                return;
            case 4:
                ((Handler5) this.function).invoke(obj);
                return;
            case 7:
                ((Handler7) this.function).invoke(obj);
                return;
            case 8:
                ((Handler7) this.function).invoke(obj);
                return;
            case 9:
                ((Handler8) this.function).invoke(obj);
                return;
            case 10:
                ((Handler8) this.function).invoke(obj);
                return;
            case 16:
                ((AppLogger) this.function).invoke(obj);
                return;
            case 18:
                ((AppLogger) this.function).invoke(obj);
                return;
            case 25:
                ((ForecastAdapter) this.function).invoke(obj);
                return;
            case 26:
                ((ForecastAdapter) this.function).invoke(obj);
                return;
            case 27:
                ((Handler10) this.function).invoke(obj);
                return;
            case 28:
                ((Handler10) this.function).invoke(obj);
                return;
            // Any mode above 28 or below 0 is treated as Handler11.
            default:
                ((Handler11) this.function).invoke(obj);
                return;
}
