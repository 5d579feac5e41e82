#define DESKTOP ${desktop}
void main() {} // é
